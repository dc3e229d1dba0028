/*
 * Looks up message texts by ID in MSGFILE.txt under a given etc directory and reloads that file on
 * every lookup. The constructor writes static fields, so the directory passed most recently to any
 * instance is the one all instances read from.
 */
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

/**
 * プロパティ定義ファイルからメッセージIDに対応するメッセージを取得します。
 */
public class PmartMessage {
	
	Category              cat        = Category.getInstance(PmartMessage.class.getName());
	public  static String etcdir  ;
	public  static String MSGFILE      = null;
	
	/**
	 * PmartMessageコンストラクタです。
	 * @param etcdir MSGFILE見つけるためのパス
	 */
	PmartMessage(String etcdir){
		this.etcdir = etcdir;
		// For etcdir "/opt/pm/etc" this is "/opt/pm/etc/MSGFILE.txt".
		MSGFILE = etcdir + File.separator + "MSGFILE.txt";
	}
	
	/**
	 * メッセージID文字列に対する内容文字列を返します。
	 * @param mid       メッセージコード
	 * @return          メッセージ内容
	 */
	
	public String getMessage(String mid)
	{
		String     ret  = "";
		Properties prop = new Properties();
		
		// PmartClient 実行用プロパティの読み込み
		PropertyConfigurator.configure(etcdir + File.separator + "PmartClient.properties");
		
		try {
	        try (FileInputStream in = new FileInputStream(MSGFILE)) { prop.load(in); }
	        ret = prop.getProperty(mid);
	        // A missing ID gives "Not found Message(E00099)" and a found one is returned as
	        // "(E00040) text"; a load failure gives a fixed error string, so callers always get
	        // non-null text.
	        if (ret == null){
	            ret = "Not found Message(" + mid + ")";
	        } else {
	            ret = "(" + mid + ") " + ret;
	        }
		} catch (Exception e){
			System.out.println("Exception Error : " + e);
			/******* LOG SET ********/
			cat.error("  [err]                      ERROR : " + e + " (02458010)");
			cat.error("  [err]                      STACKTRACE : " + PmartUtils.getStackTrace(e));
			/********************/
			ret = "getMessage Error Occured.";
		}
        return ret;
    }
}
