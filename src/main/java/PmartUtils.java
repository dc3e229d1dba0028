import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

/**
 * 各クラスから呼ばれる共通処理です。
 */
public class PmartUtils {

	/**
	 * スタックトレースをStringに変換します。
	 * @param th    Throwable
	 * @return      String
	 */
	public static String getStackTrace(Throwable th){
		return PmartHeaderRead.toStackTraceString(th);
	}

	/**
	 * XMLファイルからXPathで指定した内容を取得します。
	 * @param file  XMLファイルのパス
	 * @param xpath XPath
	 * @return      取得した文字列（該当なしの場合は空文字）
	 * @exception Exception ファイルが読めない、XMLまたはXPathが不正な場合
	 */
	public static String parseXmlByXpath(String file, String xpath) throws Exception{
		return XPathFactory.newInstance().newXPath().evaluate(xpath,
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)));
	}
}
