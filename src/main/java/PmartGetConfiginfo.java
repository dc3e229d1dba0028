/*
 * Loads settings into public static fields, so every class reads the values from the last
 * successful load. getinfo reads the main properties file and sets fixed connection values. It
 * resolves the JEITA send and receive directories from the file named by JEITACONFDIR, and it must
 * run first because it supplies PROCESSCONFDIR. getProcessConfig then reads JAVAPATH and CLASSPATH
 * from that file. Each method prints a message and returns 1 on the first failure, or returns 0 on
 * success.
 */
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class PmartGetConfiginfo {

	/**
	 * Static so values set through one instance are visible everywhere; a failed load leaves
	 * fields after the failing check with their earlier values.
	 */
	public static String BASEURI = null;		// 接続ベースURI
	public static String USERID  = null;		// 外部接続用ＩＤ
	public static String PASSWD  = null;		// 外部接続用ＰＷ
	public static String HOST    = null;		// 共通フレーム接続アドレス
	public static String PORT    = null;		// 共通フレーム接続ポート
	public static String PROXYHOST = null;		// Proxyホスト
	public static String PROXYPORT = null;		// Proxyポート
	public static String TIMEOUT = null;		// 通信断検知
	public static String RETRY   = null;		// RETRY回数
	public static String RETRYTIME = null;		// RETRY待ち(分)
	public static String BASEDIR = null;		// ベースディレクトリ
	public static String DATATYPE = null;		// データタイプ
	public static String PROXYUSERID = null;	// プロキシ認証ユーザ名
	public static String PROXYPASSWD = null;	// プロキシ認証パスワード
	public static boolean DELFILEZERO = false;	// 受信完了後、受信ドロップ先ファイルのライン数をチェックしライン数が0の場合に受信ドロップ先ファイルを削除するのか否か
	public static boolean EOFDEBUGLOG = false;	// デバック用のログを残すかどうかのフラグ

	public static String JEITACONFDIR = null;
	public static String JEITASENDDIR = null;
	public static String JEITARECEIVEDIR = null;
	private final static String jeitaConfSendTagXpath = "/setting/fileinfo/send_directory/text()";
	private final static String jeitaConfReceiveTagXpath = "/setting/fileinfo/receive_directory/text()";

	public static String PROCESSCONFDIR = null;	// プロセスコンフィグパス
	public static String JAVAPATH = null;		// javaバスパス
	public static String CLASSPATH = null;		// 追加クラスパス

	// ***********************************************************
	// コンフィグファイルから情報を取得する
	// ***********************************************************
	public int getinfo(String inputfile){
		String line = "";
		Properties props = new Properties();
		try{
			// fileからのデータ取得
			File file = new File(inputfile);
			if(!file.exists()){
				System.out.println("ERROR: No such file. filename = "+inputfile);
				return 1;
			}
			// Properties.load reads the stream as ISO 8859-1 text with key=value lines.
			try (FileInputStream in = new FileInputStream(inputfile)) { props.load(in); }

			// 接続情報はコンフィグファイルから読まず初期値をセットする
			BASEURI = "";
			USERID  = "";
			PASSWD  = "";
			HOST    = "";
			PORT    = "0";
			PROXYHOST = "";
			PROXYPORT = "0";
			TIMEOUT = "";
			PROXYUSERID = "";
			PROXYPASSWD = "";

			// A missing key passes null to isNumeral, which throws; the catch below then returns
			// 1.
			RETRY   = props.getProperty("RETRY");
			if( !isNumeral(RETRY) ){
				System.out.println("ERROR: Not numeral. RETRY = "+RETRY);
				return 1;
			}

			RETRYTIME = props.getProperty("RETRYTIME");
			if( !isNumeral(RETRYTIME) ){
				System.out.println("ERROR: Not numeral. RETRYTIME = "+RETRYTIME);
				return 1;
			}

			BASEDIR = props.getProperty("BASEDIR");
			if (BASEDIR == null){
				System.out.println("ERROR: BASEDIR is " + BASEDIR );
				return 1;
			}

			DATATYPE = props.getProperty("DATATYPE");
			if (DATATYPE == null){
				DATATYPE = "0";
			}else if( !(DATATYPE.equals("0") || DATATYPE.equals("1")) ){
				System.out.println("ERROR: DATATYPE is " + DATATYPE );
				return 1;
			}

			line = props.getProperty("DELFILEZERO");
			// Comparison is case-insensitive, so "TRUE" and "False" are valid; any other present
			// value is an error.
			if ((line != null) && ( line.toLowerCase().equals("true") || line.toLowerCase().equals("false") ) )
			{
				DELFILEZERO = Boolean.valueOf(line.toLowerCase()).booleanValue();
			}
			else if (line != null)
			{
				System.out.println("ERROR: DELFILEZERO is " + line );
				return 1;
			}

			JEITACONFDIR = props.getProperty("JEITACONFDIR");
			if (JEITACONFDIR == null){
				System.out.println("ERROR: JEITACONFDIR is " + JEITACONFDIR );
				return 1;
			}

			// Each XPath selects the text of one element under /setting/fileinfo; the results
			// later feed the empty-directory checks in PmartClient.
			JEITASENDDIR = PmartUtils.parseXmlByXpath( JEITACONFDIR, jeitaConfSendTagXpath );
			JEITARECEIVEDIR = PmartUtils.parseXmlByXpath( JEITACONFDIR, jeitaConfReceiveTagXpath );

			line = props.getProperty("EOFDEBUGLOG");
			if ((line != null) && (line.toLowerCase().equals("true") || line.toLowerCase().equals("false")))
			{
				// Boolean.valueOf already ignores case, so the original text gives the same result
				// as the lowercased one.
				EOFDEBUGLOG = Boolean.valueOf(line).booleanValue();
			}
			else if (line != null)
			{
				System.out.println("ERROR: EOFDEBUGLOG is " + line );
				return 1;
			}

			// PROCESSCONFDIR is required because main passes it directly to getProcessConfig.
			PROCESSCONFDIR = props.getProperty("PROCESSCONFDIR");
			if(PROCESSCONFDIR == null){
				System.out.println("ERROR: PROCESSCONFDIR is " + PROCESSCONFDIR );
				return 1;
			}

		}catch(Exception e){
			System.out.println("Exception Error : " + e);
			return 1;
		}
		return 0;
	}

	// ***********************************************************
	// 数字チェック
	// ***********************************************************
	public boolean isNumeral(String str){
	    // Accepts only ASCII digits; an empty string yields true and null throws
	    // NullPointerException.
	    char c;
	    for (int i=0;i<str.length();i++) {
	        c=str.charAt(i);
	        if( !('0'<=c&&c<='9')) {
	            return false;
	        }
	    }
	    return true;
	}

	// ***********************************************************
	// プロセスコンフィグファイルから情報を取得する
	// ***********************************************************
	public int getProcessConfig(String inputfile){

		Properties props = new Properties();
		try{
			// fileからのデータ取得
			File file = new File(inputfile);
			if(!file.exists()){
				System.out.println("ERROR: No such file. filename = "+inputfile);
				return 1;
			}
			try (FileInputStream in = new FileInputStream(inputfile)) { props.load(in); }
			// JAVAPATH must be present and non-empty, while a missing CLASSPATH becomes "".
			JAVAPATH = props.getProperty("JAVAPATH");
			if(JAVAPATH == null || "".equals(JAVAPATH)){
				System.out.println("ERROR: JAVAPATH is " + JAVAPATH );
				return 1;
			}

			CLASSPATH = props.getProperty("CLASSPATH");
			if(CLASSPATH == null){
				CLASSPATH = "";
			}

		}catch(Exception e){
			System.out.println("Exception Error : " + e);
			return 1;
		}

		return 0;
	}

}
