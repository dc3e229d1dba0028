/*
 * Keeps one shared header log under <logDir>/log and adds one framed block to it for each header
 * that is read. The log is emptied when the single instance is first built and marked for deletion
 * at JVM exit. getInstance builds that instance on its first call, so the logDir passed then fixes
 * the path for the rest of the run and later arguments are ignored. append, remove and getInstance
 * are synchronized, so blocks from concurrent callers do not interleave.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ヘッダを記録したログファイル（ClientHeader.log）を制御します。
 */
public class PmartHeaderLog {
	private   static PmartHeaderLog pmartHeaderLog = null;
	private   String logFile = "PmartClientHeader.log";
	private   String logDir = "";
	
	/**
	 * pmartHeaderLog コンストラクタ
	 * @param logDir	ログファイルを記録するディレクトリ
	 */
	private     PmartHeaderLog(String logDir)
	{
		this.logDir = logDir;
    	// Deletion at exit is registered first, then any log left from an earlier run is removed,
    	// so each run starts with no file; the result of remove is ignored here.
    	File file = new File(getLogFile());
    	file.deleteOnExit();
		remove();
	}
	
	
	
	/**
	 * インスタンスを生成します。
	 * @param logDir	ログファイルを記録するディレクトリ
	 * @return		生成インスタンス
	 */
	public  static synchronized PmartHeaderLog getInstance(String logDir)
	{
		if (pmartHeaderLog == null){
			pmartHeaderLog = new PmartHeaderLog(logDir);
		}
		return pmartHeaderLog;
	}
	
	
	
	/**
	 * ログファイルの最後に追記します。
	 * @param value		文字列
	 * @param length	文字列の長さ
	 * @return			true/false
	 * @exception IOException
	 */
	public  synchronized boolean append(byte[] value,int length)throws IOException
	{
		String fname = getLogFile();
		// Opened in append mode, so each call adds after earlier blocks; the finally closes the
		// writer even when a write throws.
		FileWriter fw = new FileWriter(fname, true);
 		try{
			fw.write("++++ " + currentTimeFormat() + " \n");
			fw.write("++++ head read length= " + length + " \n");
			// Only the first length bytes are written, decoded with the platform default charset.
			fw.write(new String(value,0,length));
			fw.write("++++ head read end \n");
 		}finally{
 			fw.close();
		}
		return false;
	}
	
	
	
	/**
	 * ログファイルを削除します。
	 * @return		true/false
	 */
	public  synchronized boolean remove()
	{
		String fname = getLogFile();
		File f = new File(fname);
		return f.delete();
	}
	
	
	
	/**
	 * ログファイルを記録するディレクトリを戻します。
	 * @return		ディレクトリ
	 */
	public  String getLogDir()
	{
		return logDir;
	}
	
	
	
	/**
	 * フルパスのログファイル名を戻します。
	 * @return		フルパスのログファイル
	 */
	public  String getLogFile()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getLogDir());
		// For logDir "/opt/pm" on Unix the path is "/opt/pm/log/PmartClientHeader.log"; an empty
		// logDir gives "/log/PmartClientHeader.log".
		sb.append(File.separator + "log");
		sb.append(File.separator + logFile);
		return sb.toString();
	}
	
	
	static final SimpleDateFormat fmtDate = new SimpleDateFormat("[yyyy.MM.dd HH:mm:ss.SSS]");
	
	
	
	/**
	 * 現在の日付時刻を文字形式で戻します。
	 * （日付時刻の書式"yyyy.MM.dd HH:mm:ss.SSS"）
	 * @return		日付時刻文字列
	 */
	public static String  currentTimeFormat() {
	    return (fmtDate.format(new Date()));
	}
	
}
