/*
 * Gathers full paths of directory entries whose names start with a file id into a Vector. The
 * running total is static, shared by all instances and reset by every constructor call.
 */
import java.io.File;
import java.util.Vector;

public class PmartFileList{

	private Vector _fileList;
	static int _allFileNum;

	PmartFileList(){
		_fileList = new Vector();
		_allFileNum = 0;
	}

	public int searchFileList(String dirlists,String fileid) {

		int fileNum = 0;

		try{
			File dir = new File(dirlists);
			String[] f;
			f=dir.list();			//ディレクトリ内のファイルの一覧とる

			for (int i=0,loop=f.length; i<loop; i++) {
				if(f[i].startsWith(fileid)){
					_fileList.addElement(dirlists+File.separator+f[i]);
					fileNum++;
				}
			}
			_allFileNum += fileNum;

		}//try

		catch(Exception e){
			return -1;
		}
		return _allFileNum;
	}

	public Vector getFileList(){
		return _fileList;
	}
}
