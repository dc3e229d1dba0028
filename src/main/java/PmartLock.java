import java.io.File;
import java.io.IOException;

/**
 * PMARTクライアントの多重起動を制御の制御をします。
 */
public class PmartLock {
	private   static PmartLock pmartLock = null;
	private   String lockFile = ".lock";
	private   String lockFileID = "";
	private   String lockDir = "";
	
	
	
	/**
	 * オブジェクトを生成します。
	 */
	private PmartLock()
	{
	}
	
	
	/**
	 * インスタンスを生成します。
	 * @param lockFileID	ロックファイル識別子
	 * @return		生成インスタンス
	 */
	public  static synchronized PmartLock getInstance(String lockFileID)
	{
		// Only the first call sets lockFileID, and IDs passed later are ignored.
		if (pmartLock == null){
			pmartLock = new PmartLock();
			pmartLock.lockFileID = lockFileID;
		}
		return pmartLock;
	}
	
	/**
	 * ロックファイルを作成します。
	 * @param deleteOnExit	true の場合、終了時にロックファイルを削除する
	 * @return		true/false
	 */
	public synchronized boolean Lock(boolean deleteOnExit)
	{
		// lockDir defaults to "", so without RegisterLockDir the path starts at the file system
		// root.
		File lockF = new File(getLockDir() + File.separator + lockFile + lockFileID);
		try {
			// createNewFile is atomic and returns false when the file already exists, which
			// signals that another instance holds the lock; that lock file is not ours to delete.
			if (!lockF.createNewFile()){
				return false;
			}
			if ( deleteOnExit ){
				lockF.deleteOnExit();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	
	/**
	 * ロックファイルを削除します。
	 * @return		true/false
	 */
	public synchronized boolean UnLock()
	{
		File lockF = new File(getLockDir()  + File.separator + lockFile + lockFileID);
		return lockF.delete();
	}
	
	
	/**
	 * ロックファイルを記録するディレクトリを戻します。
	 * @return		ディレクトリ
	 */
	public  String getLockDir()
	{
		return lockDir;
	}
	
	
	/**
	 * ロックファイルの作成場所を登録します。
	 * @param lockDir	ディレクトリ
	 */
	public void RegisterLockDir(String lockDir){
		this.lockDir = lockDir;
	}
}
