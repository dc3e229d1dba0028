import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

	/**
	 * JEITAクライアントを起動するコマンドを返します。
	 * "-cp" と CLASSPATH は CLASSPATH が空でない場合のみ渡します。
	 * @param fileId fileid
	 * @return       JAVAPATH [-cp CLASSPATH] PmartJeitaClient JEITACONFDIR fileid
	 */
	public static List<String> jeitaClientCommand(String fileId){
		List<String> command = new ArrayList<>(Arrays.asList(PmartGetConfiginfo.JAVAPATH));
		if (!PmartGetConfiginfo.CLASSPATH.equals("")) command.addAll(Arrays.asList("-cp", PmartGetConfiginfo.CLASSPATH));
		command.addAll(Arrays.asList("PmartJeitaClient", PmartGetConfiginfo.JEITACONFDIR, fileId));
		return command;
	}

	/**
	 * JEITAクライアントのHttpClientResultをJEITA STATUSとして返します。
	 * @param retCode HttpClientResult
	 * @return 0：正常 22,40：エラー 30：リトライ
	 * @exception IllegalArgumentException STATUSでない値の場合
	 */
	public static int checkJeitaReturnValue(int retCode){
		if (retCode == 0 || retCode == 22 || retCode == 30 || retCode == 40){
			return retCode;
		}
		throw new IllegalArgumentException("JEITA STATUS=" + retCode);
	}

	/**
	 * 受信ファイルを移動先に書き出します。移動元の削除は呼び出し側で行います。
	 * @param from     移動元ファイル
	 * @param to       移動先ファイル（存在する場合は置き換える）
	 * @param datatype データタイプ（"1"の場合は改行コードを変換する）
	 * @exception IOException
	 */
	public static void fileMove(Path from, Path to, String datatype) throws IOException{
		fileMerge(Collections.singletonList(from.toFile()), to, "rcv", datatype);
	}

	/**
	 * ファイルを指定順に結合して出力先に書き出します。結合元の削除は呼び出し側で行います。
	 * @param files     結合するファイル（この順に書き出す）
	 * @param to        出力先ファイル（存在する場合は置き換える）
	 * @param direction "rcv"：CR LF を LF に、"snd"：LF を CR LF に変換する
	 * @param datatype  データタイプ（"0"：そのまま、"1"：改行コードを変換する）
	 * @exception IOException
	 */
	public static void fileMerge(List<File> files, Path to, String direction, String datatype) throws IOException{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (File file : files){
			out.write(Files.readAllBytes(file.toPath()));
		}
		byte[] data = out.toByteArray();
		if ("1".equals(datatype)){
			PmartCodeChange code = new PmartCodeChange();
			int ret = "snd".equals(direction) ? code.cdAdd(data, data.length) : code.cdDel(data, data.length);
			if (ret != 0){
				throw new IOException("code change error : " + to);
			}
			data = code.outDataBuf;
		}
		Files.write(to, data);
	}
}
