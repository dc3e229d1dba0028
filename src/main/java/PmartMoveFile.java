/*
 * Moves each listed file into one directory under its own name, replacing any file already there,
 * and returns -1 at the first rename that fails.
 */
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * ファイルを指定ディレクトリへ移動する。
 */
public class PmartMoveFile {
	
	/**
	 * 一覧のファイルを指定ディレクトリへ移動する。
	 * 移動先に同名のファイルがある場合は削除してから移動する。
	 * @param deletefile 移動元ファイルパスの一覧
	 * @param movedir    移動先ディレクトリ
	 * @return 0　移動成功
	 * @return -1  移動失敗
	 */
	
	public  int moveFile(Vector deletefile, String movedir){
		Enumeration enfile = deletefile.elements();
		String deletestr;
		String movestr;
		while(enfile.hasMoreElements()) {
			deletestr = (String)enfile.nextElement();
			// The name is cut from the last separator onward, separator kept, so "/in/a.txt" with
			// movedir "/out" gives "/out/a.txt".
			movestr = movedir + deletestr.substring(deletestr.lastIndexOf(File.separator));
			if (!deletestr.equals(movestr)){
				File deleteFile = new File(deletestr);
				File moveFile = new File(movestr);
				if (moveFile.exists()) {
					moveFile.delete();
				}
				if (!deleteFile.renameTo(moveFile)){
					return -1;
				}
			}
		}
		return 0;
	}
}
