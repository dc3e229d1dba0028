import java.io.File;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

/**
 * HTTPサーバが戻してきたレスポンスヘッダからステータス情報の取得を行う。
 * レスポンスヘッダ情報からHTTPステータスを取得するとともに、
 * HTTPレスポンスヘッダ内に含まれるクッキー値や指定したヘッダの値を取得する。
 */
public class PmartResultInfo {
	Category cat = Category.getInstance(PmartResultInfo.class.getName());
	private String resultString;
	private String tmpresultString;
	private String cookieValue;
	private String headerValue;
	private String headerStatus;
	private String basedir;
	private String propertiesdir;
	
	/***************************************************
	 * コンストラクターPmartResultInfoクラス
	 * @param len
	 * @param value
	 * @param basedir
	 ***************************************************/
	PmartResultInfo(int len, byte[] value,String basedir)
	{
		tmpresultString = new String(value,0,len);
		// Searches run on a lower-cased copy, so names match without regard to case; the
		// returned values are taken from the original text and keep their case.
		resultString = tmpresultString.toLowerCase();
		
		this.basedir = basedir;
		this.propertiesdir = basedir + File.separator + "etc" + File.separator + "PmartClient.properties";
		
	}
	
	
	/***************************************************
	 * HTTPコンテンツヘッダ行からクッキー値を取得します。
	 * @param Name
	 * @return
	 ***************************************************/
	public int serachCookieValue(String Name)
	{
		
		// log4j settings are reloaded from the properties file before each lookup, as in the other
		// classes.
		PropertyConfigurator.configure(propertiesdir);
		// Cookie情報を編集
		try {
			
			String	cookiename = Name.toLowerCase() + "=";
			
			int cookiestart = resultString.indexOf(cookiename);
			// The name must start the cookie, so "xsid=abc" is passed over for Name "sid".
			while (cookiestart > 0 && " \t:;".indexOf(resultString.charAt(cookiestart - 1)) < 0) {
				cookiestart = resultString.indexOf(cookiename, cookiestart + 1);
			}
			if (cookiestart < 0)	return 1;
			String	Stringtmp  = tmpresultString.substring(cookiestart);
			int cookieend = Stringtmp.indexOf(";");
			if (cookieend< 0)	return 1;
			// For example, "Set-Cookie: SID=AbC; path=/" with Name "sid" gives "AbC". Returns 1
			// when the name is missing or no ';' follows it.
			cookieValue   = Stringtmp.substring(cookiename.length(),cookieend);
		} catch (Exception e) {
			/******* LOG SET ********/
			cat.error("  [err]                      ERROR : " + e + " (0245E010)");
			cat.error("  [err]                      STACKTRACE : " + PmartUtils.getStackTrace(e));
			/********************/
			return -1;
		}
		return 0;
	}
	
	
	/***************************************************
	 * Cookie値の取得を行います。
	 * @return
	 ***************************************************/
	public String  getCookieValue()
	{
		
		return cookieValue;
	}
	
	
	/***************************************************
	 * コンテントヘッダ行から指定した情報を取得します。
	 * @param Name
	 * @return
	 ***************************************************/
	public int serachHeaderValue(String Name)
	{
		
		PropertyConfigurator.configure(propertiesdir);
		// ヘッダ情報を編集
		try {
			
			// Needs the name at the start of a line, exactly one space after the colon and a CR at
			// the end of the line, so "content-length: 123\r\n" gives "123". Returns 1 when any is
			// missing.
			String	headername = Name.toLowerCase() + ": ";
			
			int headerstart = resultString.indexOf("\n" + headername) + 1;
			if (headerstart < 1)	return 1;
			String	Stringtmp  = tmpresultString.substring(headerstart);
			int headerend = Stringtmp.indexOf("\r");
			if (headerend < 0)	return 1;
			headerValue   = Stringtmp.substring(headername.length(),headerend);
		} catch (Exception e) {
			/******* LOG SET ********/
			cat.error("  [err]                      ERROR : " + e + " (0245E020)");
			cat.error("  [err]                      STACKTRACE : " + PmartUtils.getStackTrace(e));
			/********************/
			return -1;
		}
		return 0;
	}
	
	
	/***************************************************
	 * コンテントヘッダ行の指定した情報を返します。
	 * @return
	 ***************************************************/
	public String  getHeaderValue()
	{
		return headerValue;
	}
	
	
	/***************************************************
	 *HTTPレスポンスから戻りステータスを返します。
	 * @return
	 ***************************************************/
	public String  getStatus()
	{
		PropertyConfigurator.configure(propertiesdir);
        try {
			// Takes the three characters after the first space, so "http/1.1 200 ok" gives "200".
			// Returns "" when the text is too short.
			String status = resultString.substring(resultString.indexOf(" ") + 1 , resultString.indexOf(" ") + 4);
			return status;
        } catch (Exception e) {
			/******* LOG SET ********/
			cat.error("  [err]                      ERROR : " + e + " (0245E030)");
			cat.error("  [err]                      STACKTRACE : " + PmartUtils.getStackTrace(e));
			/********************/
			return "";
		}
	}
	
	
}
