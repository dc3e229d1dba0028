import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/*
 *	Class name	LogDelete.java
 *	Description 削除日時を元に、ログファイルより対象ログを削除
 */
public class LogDelete extends LogError{

	/**
	 * Only prints the log file name, the date and each line comparison to standard output when set
	 * to true.
	 */
	private static boolean DEBUG = false;

	private static File logFile;			// ログファイル
	private static File tmpFile;			// 一時ファイル
	private static String inputDate;		// 日付

    	public static void main( String args[] ){


    		// 前処理
    		// ↓ログファイル名の取得
		PmartGetConfiginfo getConfiginfo = new PmartGetConfiginfo();
		// args[0] is handed to the config loader, which must succeed before BASEDIR can be used to
		// build the etc and log paths. Without arguments there is no config to load.
		int retcd = ( args.length == 0 ) ? 1 : getConfiginfo.getinfo( args[0] );
		if( retcd != 0 ) {
			System.out.println( "Cannot get configfile info");
			System.exit( 1 );
		}

    		String etcdir=PmartGetConfiginfo.BASEDIR + File.separator + "etc";
    		String logFileName=PmartGetConfiginfo.BASEDIR + File.separator + "log" + File.separator + "PmartClient.log";

    		// Must run before any check, because every check prints its message through the object
    		// created here.
    		setEtcdir( etcdir );
    		// ↑ここまで　ログファイル名の取得

    		// 引数チェック
    		checkArgCount( LOG_DELETE, 2, args.length );
    		checkReadFile( logFileName );
    		checkWriteFile( logFileName );
    		// The date must pass as yyyy-MM-dd, because lines are kept or dropped by plain string
    		// comparison on that fixed-width, zero-padded form.
    		checkDate( args[ 1 ] );

    		if( DEBUG ){

    			System.out.println( "DEBUG：Log file name = " + logFileName );
    			System.out.println( "DEBUG：Date          = " + args[ 1 ] );

    		}

    		inputDate = args[ 1 ];

    		// ログファイルのクラスファイルを作成
    		logFile = new File( logFileName );
    		// 一時ファイルのファイル名定義
		String temp = logFile.getParent() + File.separator + "tmp.txt";

		if( DEBUG ){

			System.out.println( "DEBUG：temporary file name = " + temp );

		}

		// 一時ファイルのクラスファイルを作成
    		tmpFile = new File( temp );

		//---------------------------------------------------------
		// 処理
		//	①	一時ファイルに指定日時より新しいログファイルを書き込む
		//	②	ログファイルを削除する
		//	③	一時ファイルをログファイルに名称変更する
		//---------------------------------------------------------

		// ①
		if( readLogfile() != 0 ) {

			// The original log file is still untouched here, so only the partial temporary file is
			// removed.
			tmpFile.delete();

			System.out.println( "ERROR : readLogfile()" );

			System.exit( -1 );

		}

		// ②
		System.out.println( "delete..." );

		// File.renameTo can fail on some platforms when the target exists, so the old log is
		// deleted first.
		logFile.delete();

		// ③
		if( ! tmpFile.renameTo( logFile ) ) {

			// At this point the old log is already gone, and the kept lines remain only in
			// tmp.txt.
			System.out.println( "ERROR : tmpFile.renameTo( logFile )" );

			System.exit( -1 );

		}

		// end of LogDelete
	     	outputLogMsg( "I00005" );

    		System.exit( 0 );

	}

	//---------------------------------------------------------------
	// 処理①
	// readLogfile      ：指定日付より新しい日付のログファイル内容を
	//                    一時ファイルに書き出す
	//---------------------------------------------------------------
    	private static int readLogfile(){

    		// The reader and the writer are closed before the rename, or before the temporary file
    		// is deleted after an exception, so that the buffered lines reach the disk and no file
    		// stays open.
    		try (
    			// 処理中のログファイルの読み込み
    			FileReader fr_logfile2 = new FileReader( logFile );
    			BufferedReader br_logfile2 = new BufferedReader( fr_logfile2 );

			// 一時ファイルの書き込み
			FileWriter fw_logfile2 = new FileWriter( tmpFile );
 			BufferedWriter bw_logfile2 = new BufferedWriter( fw_logfile2 ) ) {

			String temp;
			boolean keep = false;
			while( ( temp = br_logfile2.readLine() ) != null ) {

				// ログを指定日時と比較し、指定日時
				// より新しいログは残す（削除しな
				// い）
				// 日付で始まらない行（スタックトレースの2行目以降）は直前の日付の行に従う
				if( temp.matches( "\\d{4}-\\d{2}-\\d{2}.*" ) ) keep = isBefore( temp.substring( 0, 10 ) ) > 0;
				if( keep ) {

    					bw_logfile2.write( temp );
					bw_logfile2.newLine();

				}

			}

			return( 0 );

		}catch( Exception e ){

			System.out.println( "Exception Error : " + e );

			return( -1 );
		}

    	}


    	/**
    	 * Returns -1 when the line date is the same as or earlier than inputDate, and 1 when it is
    	 * later.
    	 */
    	private static int isBefore( String targetDate ) {

    		// 日付
    		// (-1:more old, 1:after...)
     		if( targetDate.compareTo( inputDate ) <= 0 ) {

    			if( DEBUG ) System.out.println( inputDate + " : " + targetDate + " : -1" );

    			return( -1 );

		}else {

    			if( DEBUG ) System.out.println( inputDate + " : " + targetDate + " : 1" );

			return( 1 );

		}

	}

}
