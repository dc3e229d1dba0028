import java.io.File;

/**
 * 送信対象ファイル（BASEDIR/snd/fileid*）の存在をチェックします。
 */
public class PmartSndChk {

	private String basedir;

	/**
	 * (PmartSndChkコンストラクタ)
	 * @param basedir ベースディレクトリ
	 */
	PmartSndChk(String basedir){
		this.basedir = basedir;
	}

	/**
	 * sndディレクトリでfileidから始まるファイルの数を返します。
	 * @param fileId fileid
	 * @return ファイル数 / -1：ディレクトリが読めない
	 */
	public int SndFilChk(String fileId){
		PmartFileList flist = new PmartFileList();
		return flist.searchFileList(basedir + File.separator + "snd", fileId);
	}
}
