import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * スタンドイン：外部JEITAクライアントの代わりです（本物のJEITAクライアントとEDIサーバはここでは入手できません）。
 * EDIサーバの代わりにローカルのフォルダ（server_directory）を使い、
 * その下の fileid フォルダをサーバがその fileid で保持するデータとします。
 *
 * 起動：java PmartJeitaClient 設定XMLファイル fileid
 * 送信フォルダにファイルがあれば送信（サーバフォルダへ移動）、なければ受信（受信フォルダへ移動）し、
 * HttpClientResult=STATUS を出力して 0 で終了します。
 * STATUS 0：正常 30：サーバフォルダなし（接続不可） 22：fileid フォルダなし（未登録の fileid）
 * 設定XMLファイルが読めない場合は理由を出力して 1 で終了します。
 */
public class PmartJeitaClient {

	public static void main(String[] args) throws Exception {
		Path sendDir;
		Path receiveDir;
		Path serverDir;
		// 設定XMLファイルの読み込み
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[0]));
			XPath xpath = XPathFactory.newInstance().newXPath();
			sendDir = Paths.get(xpath.evaluate("/setting/fileinfo/send_directory/text()", doc));
			receiveDir = Paths.get(xpath.evaluate("/setting/fileinfo/receive_directory/text()", doc));
			serverDir = Paths.get(xpath.evaluate("/setting/fileinfo/server_directory/text()", doc));
		} catch (Exception e) {
			System.out.println("Cannot read setting file : " + e);
			System.exit(1);
			return;
		}

		Path fileDir = serverDir.resolve(args[1]);
		int status = 0;
		if (!Files.isDirectory(serverDir)) {
			status = 30;
		} else if (!Files.isDirectory(fileDir)) {
			status = 22;
		} else if (Files.list(sendDir).count() > 0) {
			// 送信：前に送信されたファイルを残す名前でサーバフォルダへ移動
			try (DirectoryStream<Path> files = Files.newDirectoryStream(sendDir)) {
				for (Path file : files) {
					int n = 1;
					while (Files.exists(fileDir.resolve(file.getFileName() + "." + n))) n++;
					Files.move(file, fileDir.resolve(file.getFileName() + "." + n));
				}
			}
		} else {
			// 受信：サーバフォルダのファイルを受信フォルダへ移動（更新日時は保持される）
			try (DirectoryStream<Path> files = Files.newDirectoryStream(fileDir)) {
				for (Path file : files) {
					Files.move(file, receiveDir.resolve(file.getFileName()));
				}
			}
		}
		System.out.println("HttpClientResult=" + status);
		System.exit(0);
	}
}
