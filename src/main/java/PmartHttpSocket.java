/*
 * Opens a plain TCP socket to the host and port given at construction and exposes its input and
 * output streams as public fields for the caller's request and response code. open must succeed
 * before the streams are used. It returns -2 for an interrupted I/O failure, -1 for any other
 * failure and 0 otherwise. close closes only the input stream and logs instead of throwing when
 * that fails.
 */
import java.io.File;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

/**
 * HTTPサーバとの通信インタフェースクラスです。
 * このクラスにより、HTTPサーバとのソケット通信を確立します。
 */
public class PmartHttpSocket {
	private String		_ur;
	private String		_host;
	private int			_port;
	/**
	 * Timeout in minutes as text; null skips setSoTimeout, so reads wait without limit.
	 */
	private String		_sttimeout;
	
	private String		basedir;
	
	public  InputStream	fromServerStream;
	public  OutputStream toServerStream;
	
	Category cat = Category.getInstance(PmartHttpSocket.class.getName());
	
	/**
	 * PmartHttpSocketコンストラクタです。
	 * URL情報をもとに、サーバとの通信に必要な情報をセットします。
	 * @param ur URL情報
	 * @param host サーバ名
	 * @param port ポート番号
	 * @param sttimeout ソケットのTIMEOUT時間（分）
	 * @param basedir ベースディレクトリ
	 */
	PmartHttpSocket(
					String ur,
					String host,
					int port,
					String sttimeout,
					String basedir){
		this._ur = ur;
		this._host = host;
		this._port = port;
		this._sttimeout  = sttimeout;
		this.basedir = basedir;
	}
	
	
	/**
	 * HTTP接続し、入出力Streamを取得します。
	 * @return 0/-1/-2
	 */
	public int open()
	{
		int rc = 0;
		
		// PmartClient 実行用プロパティの読み込み
		PropertyConfigurator.configure(basedir + File.separator + "etc" + File.separator + "PmartClient.properties");
		PmartMessage pmartMessage = new PmartMessage(basedir + File.separator + "etc");
		
		try {
			Socket client;
			client = new Socket(_host,_port);
			if ( _sttimeout != null ) {
				// Minutes become milliseconds, so "5" gives 300000; text that is not a number
				// throws NumberFormatException, which is caught below as -1.
				client.setSoTimeout(Integer.valueOf(_sttimeout).intValue() * 60 * 1000);
			}
			fromServerStream = client.getInputStream();
			toServerStream = client.getOutputStream();
		} catch (InterruptedIOException e){
			// Interrupted I/O is kept apart from other failures with -2 so the caller can tell the
			// two apart.
			pmartMessage.getMessage("E00029");

			/******* LOG SET ********/
			cat.error("  [err]                      ERROR : " + e + " (02456030)");
			cat.error("  [err]                      STACKTRACE : " + PmartUtils.getStackTrace(e));
			/********************/
			rc = -2;
		} catch (Exception e){
			/******* LOG SET ********/
			cat.error("  [err]                      ERROR : " + e + " (02456010)");
			cat.error("  [err]                      STACKTRACE : " + PmartUtils.getStackTrace(e));
			/********************/
			rc = -1;
		}
		
		return rc;
	}
	
	
	/**
	 * 取得したStreamをクローズします。
	 */
	public void close()
	{
		
		// PmartClient 実行用プロパティの読み込み
		PropertyConfigurator.configure(basedir + File.separator + "etc" + File.separator + "PmartClient.properties");
		
		try {
			// Errors, including a null stream after a failed open, are logged rather than thrown.
			fromServerStream.close();
		} catch (Exception e) {
			/******* LOG SET ********/
			cat.error("  [err]                      ERROR : " + e + " (02456020)");
			/********************/
		}
		
	}
}
