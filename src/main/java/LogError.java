/*
 * Shared argument and file checks for the log tools: setEtcdir loads the message source into
 * myMsg, and each check prints a message by code and ends the process through System.exit when its
 * test fails. Every check reads myMsg when it reports an error, so setEtcdir must run first.
 * errorFlag is static and is never cleared, so once one check sets it every later check exits too.
 */
import java.io.File;

/*
 *	Class name	LogError.java
 *	Description エラーチェック
 */
public abstract class LogError {

	/**
	 * Null until setEtcdir runs; a failing check before then throws NullPointerException at
	 * getMessage.
	 */
	private static PmartMessage myMsg;
	protected static String LOG_DELETE = "LogDelete";
	protected static String LOG_EXTRACT = "LogExtract";

	private static boolean errorFlag = false;

	/**
	 * checkLogType accepts only these exact, case-sensitive codes.
	 */
	private static String[] LOG_TYPE = { "trc", "snd", "rcv", "rcm", "rty", "rto", "err" };


	//---------------------------------------------------------------
	// setEtcdir   	    ：メッセージに表示するエラーメッセージvirsion
	//                    設定処理
	//---------------------------------------------------------------
	protected static void setEtcdir( String path ) {

		myMsg = new PmartMessage( path );

	}

	//---------------------------------------------------------------
	// checkArgCount()  ：引数の数をチェックする
	// checkArgCount1   ：処理名,引数の数
	//---------------------------------------------------------------
	protected static void checkArgCount( String syoriName, int argNum, int argLen ) {

		// Only the LOG_DELETE name sets the flag here; any other name lets a wrong count pass
		// without exiting.
		if( argLen != argNum ){
			if( syoriName.equals( LOG_DELETE ) ){

				System.out.println( myMsg.getMessage( "I00004" ) );

				errorFlag = true;

			}

		}

		if( errorFlag ) System.exit( 1 );

	}


	//---------------------------------------------------------------
	// checkArgCount()  ：引数の数をチェックする
	// checkArgCount2	：処理名,引数の数（最小値）,引数の数（最大値）,
	//                    引数の数
	//---------------------------------------------------------------
	protected static void checkArgCount( String syoriName, int argNumMin, int argNumMax, int argLen ) {

		if( ( argLen < argNumMin ) || ( argLen > argNumMax ) ) {

			// Likewise only LOG_EXTRACT reports a count outside argNumMin..argNumMax; with 2 and
			// 3, two or three arguments pass.
			if( syoriName.equals( LOG_EXTRACT ) ) {

				System.out.println( myMsg.getMessage( "I00003" ) );

				errorFlag = true;

			}

		}

		if( errorFlag ) System.exit( 1 );

	}


	//---------------------------------------------------------------
	// checkReadFile()  ：ファイルの存在、読み込み可否をチェックする
	//---------------------------------------------------------------
	protected static void checkReadFile( String filename ) {

		File filex = new File( filename );

		// A missing file and an unreadable file give the same message E00001; the file checks exit
		// with -1, while the argument and date checks exit with 1.
		if( ! filex.exists() ){

			System.out.println( myMsg.getMessage( "E00001" ) );

			errorFlag = true;

		}else if( ! filex.canRead() ) {

			System.out.println( myMsg.getMessage( "E00001" ) );

			errorFlag = true;
		}

		if( errorFlag ) System.exit( -1 );

	}


	//---------------------------------------------------------------
	// checkWriteFile() ：書き込み権限をチェックする
	//---------------------------------------------------------------
	protected static void checkWriteFile( String filename ) {

		File filex = new File( filename );

		if( ! filex.canWrite() ) {

			System.out.println( myMsg.getMessage( "E00038" ) );

			errorFlag = true;

		}

		if( errorFlag ) System.exit( -1 );

	}


	//---------------------------------------------------------------
	// checkDate()      ：日付が正="パラメータ：-"かどうかチェック
	//---------------------------------------------------------------
	protected static void checkDate( String date ) {

		// A wrong length exits at once, before charAt(4), charAt(7) or the substrings below could
		// read past the end of the string.
		if( date.length() != 10 ) {

			System.out.println( myMsg.getMessage( "E00033" ) );

			System.exit( 1 );

		}

		if( ( date.charAt( 4 ) == '-' ) && ( date.charAt( 7 ) == '-' ) ) {

		}else {

			System.out.println( myMsg.getMessage( "E00034" ) );

			errorFlag = true;

		}

		// Only the four year characters are tested as digits; month and day are checked by the
		// string matching below.
		for( int i = 0; i < 4; i++ ) {

			if( (( date.charAt( i ) == '0' ) 
					|| ( date.charAt( i ) == '1' )
					|| ( date.charAt( i ) == '2' )
					|| ( date.charAt( i ) == '3' )
					|| ( date.charAt( i ) == '4' )
					|| ( date.charAt( i ) == '5' )
					|| ( date.charAt( i ) == '6' )
					|| ( date.charAt( i ) == '7' )
					|| ( date.charAt( i ) == '8' )
					|| ( date.charAt( i ) == '9' ) ) ) {

			}else {

				System.out.println( myMsg.getMessage( "E00035" ) );

				errorFlag = true;

				break;

			}

		}

		String temp;
		// A leading zero is dropped so the text can match Integer.toString, e.g. "2024-03-15"
		// gives "3", which matches at i=3.
		if( date.charAt( 5 ) == '0' ) {

			temp = date.substring( 6, 7 );

		}else {

			temp = date.substring( 5, 7 );

		}

		String x2 = "0";
		// If nothing matches, the loop ends with x2 at "13", so "13" itself and any non-number
		// such as "0" or "1a" are both rejected as E00036.
		for( int i = 1; i <= 13; i++ ) {

			x2 = Integer.toString( i );

			if( temp.compareTo( x2 ) == 0 ) {

				break;

			}

		}

		if( x2.equals( "13" ) ) {

			System.out.println( myMsg.getMessage( "E00036" ) );

			errorFlag = true;

		}

		if( date.charAt( 8 ) == '0' ) {

			temp = date.substring( 9, 10 );

		}else {

			temp = date.substring( 8, 10 );

		}

		// Same scheme for the day: "31" matches at 31, while "32", "00" (giving "0") and
		// non-digits leave x2 at "32".
		for( int i = 1; i <= 32; i++ ) {

			x2 = Integer.toString( i );

			if( temp.compareTo( x2 ) == 0 ) {

				break;

			}

		}

		if( x2.equals( "32" ) ) {

			System.out.println( myMsg.getMessage( "E00037" ) );

			errorFlag = true;

		}

		// The separator, year, month and day messages are all printed before this single exit.
		if( errorFlag ) System.exit( 1 );

	}


	//---------------------------------------------------------------
	// checkLogType()   ：ログタイプをチェックする
	//---------------------------------------------------------------
	protected static void checkLogType( String temp ) {

		for( int i = 0; i < LOG_TYPE.length; i++ ) {

			if( (LOG_TYPE[i]).equals( temp ) ) {

				return;

			}

		}

		System.out.println( myMsg.getMessage( "E00032" ) );

		errorFlag = true;

		if( errorFlag ) System.exit( 1 );


	}


	//---------------------------------------------------------------
	// outputLogMsg   ：メッセージに表示する内容変更処理
	//---------------------------------------------------------------
	protected static void outputLogMsg( String errorNum ){

	    // Prints the text for the code without exiting.
	    System.out.println( myMsg.getMessage( errorNum ) );

	}

	// end of class
}
