/*
 * Reads an HTTP response from a server stream in two steps. headerRead copies the header bytes
 * into buffer and sets len, then bodyRead reads exactly the given Content-Length into bodyBuffer
 * and sets bodyLen. headerRead must run first so that the stream is left at the first body byte.
 * Return codes keep an end of stream or timeout (-2) apart from other errors (-1). With
 * PmartGetConfiginfo.EOFDEBUGLOG set, each header goes to the shared header log, and on an end of
 * stream dump copies the header together with that log into a debug file.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

/**
 * ヘッダをサーバから読み込みます。
 */
public class PmartHeaderRead {
	//  ***** フィールド *****
	public   DataInputStream fromServerStream = null;
	/**
	 * Count of header bytes held in buffer, set only when the end of the header is found.
	 */
	public   int      len              = 0;
	/**
	 * Receives the raw header bytes, blank-line terminator included.
	 */
	public   byte[]   buffer          = new byte[4096];
	public   int      bodyLen         = 0;
	public   byte[]   bodyBuffer;
	Category          cat             = Category.getInstance(PmartHeaderRead.class.getName());
	public   String   basedir         ;
	public   String   propertiesdir   ;
	
	
	/**
	 * (PmartHeaderReadコンストラクタ)
	 * @param basedir
	 */
	PmartHeaderRead(String basedir){
		this.basedir = basedir;
		// For basedir "/opt/pm" this is "/opt/pm/etc/PmartClient.properties", which is reloaded
		// into log4j at the start of each read.
		this.propertiesdir = basedir + File.separator + "etc" + File.separator + "PmartClient.properties";
	}
	
	
	/**
	 * HTTPヘッダの内容をサーバからバッファに読み込みます。
	 * @param fromServerStream ストリーム
	 * @return 0/-1/-2
	 */
	public   int headerRead  (DataInputStream fromServerStream)
	{
		
		// The first getInstance call in the process fixes the log directory; later calls reuse
		// that instance.
		PmartHeaderLog pmartHeaderLog = PmartHeaderLog.getInstance(basedir);
		PmartMessage pmartMessage = new PmartMessage(basedir + File.separator + "etc");
		
		// PmartClient 実行用プロパティの読み込み
		PropertyConfigurator.configure(propertiesdir);
		
		// Write index into buffer; after the loop it equals the header length including the blank
		// line.
		int     i = 0;
		try {
			byte v1 = 0;
			byte v2 = 0;
			byte v3 = 0;
			
			// Bytes are read one at a time until a LF is followed by another LF or a CR; after a CR
			// one more byte, the final LF of a CRLF CRLF ending, is taken. Either way the stream is
			// left at the body.
			while(true){
				v1 = fromServerStream.readByte();
			    buffer[i++] = v1;
			    if (v1 == '\n'){
			    	v2 = fromServerStream.readByte();
			    	buffer[i++] = v2;
				    // For "HTTP/1.1 200 OK\r\n\r\n" the first LF is followed by a CR, so that CR
				    // and the final LF are stored and len becomes 19.
				    if (v2 == '\n' || v2 == '\r'){
				    	if (v2 == '\r'){
				    		v3 = fromServerStream.readByte();
				    		buffer[i++] = v3;
				    	}
				    	len = i;
	                    break;
	                }
				}
			}
			if (PmartGetConfiginfo.EOFDEBUGLOG){
				pmartHeaderLog.append(buffer,len);
			}
		} catch (EOFException e){
			// The header and the current header log are dumped only when EOFDEBUGLOG is set.
			if (PmartGetConfiginfo.EOFDEBUGLOG){
				dump(e, buffer,len,pmartHeaderLog.getLogFile());
			}
			return -2;
		} catch (InterruptedIOException e){

			// A read timeout surfaces as InterruptedIOException, of which SocketTimeoutException
			// is a subclass, so it returns -2 like an end of stream rather than -1.
			pmartMessage.getMessage("E00029");
			/******* LOG SET ********/
			cat.error("  [err]                      " + e + " (02455010)");
			cat.error("  [err]         STACKTRACE : " + PmartUtils.getStackTrace(e));
			/********************/
			return -2;
		} catch (Exception e) {
			/******* LOG SET ********/
			cat.error("  [err]                      ERROR : " + e + " (02455020)");
			cat.error("  [err]                      STACKTRACE : " + PmartUtils.getStackTrace(e));
			/********************/
			return -1;
		}
		// 0 means buffer holds the full header in its first len bytes.
		return 0;
	}
	
	
	
	/**
	 * HTTPボディを所定のコンテントレングスの分、読み込みます。
	 * @param fromServerStream ストリーム
	 * @param ContentLen コンテントレングス
	 * @return 0/-1
	 */
	public   int bodyRead    (DataInputStream fromServerStream,long ContentLen)
	{
		
		PropertyConfigurator.configure(propertiesdir);
		try {
			if (ContentLen == 0) {
				bodyBuffer  = null;
			}
			// Negative lengths and lengths too large for an int are rejected; the
			// IllegalArgumentException is caught below and gives -1.
			if (ContentLen < 0 || ContentLen > Integer.MAX_VALUE) {
				throw new IllegalArgumentException("Content-Length=" + ContentLen);
			}
		    ByteArrayOutputStream body = new ByteArrayOutputStream();
		    byte[] chunk = new byte[4096];
		    
		    int restLen = (int)ContentLen;
		    int len = 0;
		    // read may return fewer bytes than asked for, so the loop runs until restLen reaches
		    // 0; with ContentLen 10000 and full reads the requests are 4096, 4096 and then 1808.
		    while ( restLen > 0 ) {
		    	len = fromServerStream.read(chunk,0,Math.min(chunk.length, restLen));
		    	// A -1 before the full length means the peer closed early; it becomes an
		    	// EOFException and is reported as -1.
		    	if (len < 0) {
		    		throw new EOFException();
		    	}
		    	body.write(chunk,0,len);
		    	restLen -= len;
		    }
		    // For ContentLen 0 the loop does not run, so bodyBuffer ends as an empty array and
		    // bodyLen as 0.
		    bodyBuffer = body.toByteArray();
			bodyLen = (int)ContentLen;
		}catch (Exception e) {
			/******* LOG SET ********/
			cat.error("  [err]                      ERROR : " + e + " (02455030)");
			cat.error("  [err]                      STACKTRACE : " + PmartUtils.getStackTrace(e));
			/********************/
			return -1;
		}
		return 0;
	}

	
	
	static final SimpleDateFormat fmtDate = new SimpleDateFormat("[yyyy.MM.dd HH:mm:ss.SSS]");
	
	
	
	/**
	 * 現在日付をフォーマットして返します。
	 * @return		String 日付 （yyyy.MM.dd HH:mm:ss.SSS）
	 */
	public static String  currentTimeFormat() {
	    return (fmtDate.format(new Date()));
	}

	
	
	/**
	 * スタックトレースをStringに変換します。
	 * @param th    Throwable
	 * @return      String
	 */
	public static String  toStackTraceString(Throwable th){
		// The whole printed trace, causes included, is captured as text.
		StringWriter sw = new StringWriter();
		PrintWriter  pw = new PrintWriter(sw);
		th.printStackTrace(pw);
		return (sw.toString());
	}

	
	
	/**
	 * ヘッダ情報、Exception情報をデバッグログへ出力します。
	 * @param e     Exception
	 * @param value ヘッダ
	 * @param len   データ長さ
	 * @param filename 追記するヘッダログファイル
	 */
	public   void dump(Exception e,byte[] value,int len,String filename) {
		
		// Debug output goes to <basedir>/log/PmartClientDebug.log, opened in append mode, in the
		// same directory as the header log.
		String fnameDebug = basedir + File.separator + "log" + File.separator + "PmartClientDebug.log";
		

		String          header   = toStackTraceString(e);
		
		char[]          body     = new char[4098];
		int             size     = 0;
		
		// Both files are closed also when a write or read throws.
		try (FileWriter fw = new FileWriter(fnameDebug, true)) {
			fw.write("==== " + currentTimeFormat() + " \n");
			fw.write( header);
			fw.write("==== head read length= " + len + " \n");
			// value must hold at least len bytes.
			fw.write(new String(value,0,len));
			fw.write("==== head read end \n");
			
			File logFile = new File(filename);
			// When the header log cannot be read, a line naming it is written in place of its
			// contents.
			if (logFile.canRead()){
				try (FileReader fr = new FileReader(logFile)) {
					// read returns -1 at end of file, which ends the copy; each pass writes only
					// the size chars just read.
					while((size = fr.read(body)) > -1){
						fw.write(body,0,size);
					}
				}
			}else{
				fw.write("Not Exist File:" + filename + " \n");
			}
		} catch (Exception e2) {
			/******* LOG SET ********/
			cat.error("  [err]                      ERROR : DumpError=" + e2 + " (02455050)");
			// Errors while writing or reading are only logged, so headerRead still goes on to
			// return -2.
			cat.error("  [err]                      STACKTRACE : " + PmartUtils.getStackTrace(e2));
			/********************/
		}
	}

}
