import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/*
 *	Class name	LogExtract.java
 *	Description ログファイルを読み込み対象ログを抽出表示(標準出力)
 */
public final class LogExtract extends LogError{

	public static void main( String args[] ){

		// 前処理
    		// ↓ログファイル名の取得
	    	PmartGetConfiginfo getConfiginfo = new PmartGetConfiginfo();
    		// 引数なしの場合は読み込むコンフィグがない
    		int retcd = ( args.length == 0 ) ? 1 : getConfiginfo.getinfo( args[0] );
		if( retcd != 0 ) {
			System.out.println( "Cannot get configfile info");
			System.exit( 1 );
		}

    		String etcdir=PmartGetConfiginfo.BASEDIR + File.separator + "etc";
    		String logFileName=PmartGetConfiginfo.BASEDIR + File.separator + "log" + File.separator + "PmartClient.log";

    		setEtcdir( etcdir );
    		// ↑ここまで　ログファイル名の取得

    		// 引数チェック(参照するファイル名から)
    		// 参照するログファイルの確認チェック
    		// ログタイプのチェック(Msgcodeが正しいのか)
    		// 日付のチェック
    		checkArgCount( LOG_EXTRACT, 2, 3, args.length );
    		checkReadFile( logFileName );
    		checkLogType( args[ 1 ] );
    		// The date is optional. With only two arguments, every line of the given type is
    		// printed.
    		if( args.length == 3 ) checkDate( args[ 2 ] );

		// 処理
		//	①	引数に入ってきたパラメータを見る
		//	②	それを元にログファイルからデータを抽出

		// ↓いきなり②を行う！
		System.out.println( "start...");

		// 参照するログファイルを読み込む
		try {

	    		FileReader fr = new FileReader( logFileName );
		    	BufferedReader br = new BufferedReader( fr );

			String temp;

		    	while( ( temp = br.readLine() ) != null ) {


				// 引数に入ってきたログの種類（trc,snd..）を取り出す
				boolean judge = false;
				// 1．ログタイプを取得
				String get_logType = getLogType( temp );
				//（現在読み込んでいるログの中のログタイプの場所をこのプログラムに合わせやすくする）
				// 2．isSetLogType
				if( isSetLogType( args[ 1 ], get_logType ) ){

					if( args.length == 3 ){

						// 引数に入ってきたログの日付
						// 1．ログの日付を取得
						String get_logDate = getLogDate( temp );
						// 2．isSetLogDate
						if( isSetLogDate( args[ 2 ], get_logDate ) ) judge = true;

					}else {

						judge = true;

					}

				}

				if( judge ){

					// 対象となるログを出力
			    		System.out.println( temp );

				}

			}

		    	fr.close();

		}catch( Exception e ){

        		System.out.println( "Exception Error : " + e );

			System.exit( -1 );
    		}

		// end of LogExtract
    		outputLogMsg( "I00006" );

	    	System.exit( 0 );

	}


	// 返り値：ログタイプを返す
	private static String getLogType( String str ) {

		// The type is the text between the first '[' and the first ']' after it. A line without
		// them, such as the second and later lines of a stack trace, has no type ("") and is
		// passed over.
		int start = str.indexOf( '[' );
		int end = str.indexOf( ']', start + 1 );
		if( ( start < 0 ) || ( end < 0 ) ) return( "" );
		return( str.substring( start + 1, end ) );

	}


	// 処理２　isSetLogType
	private static boolean isSetLogType( String message, String type ){

		if( message.equals( type ) ){

			return true;

		}else {

			return false;

		}

	}


	// 返り値：ログファイルから読み込む日付を返す
	private static String getLogDate( String str ) {

		// Assumes every line starts with a 10-character yyyy-MM-dd date.
		return( str.substring( 0, 10 ) );

	}


	// 処理４　isSetLogDate
	private static boolean isSetLogDate( String message, String type ){

		if( message.equals( type ) ){

			return true;

		}else {

			return false;

		}

	}

}
