/*
 * Rewrites the sequence file in place. setSeqenceNum reads every line and replaces each
 * non-comment line keyed by the given file ID with "fileId=seqNo". It then writes all lines back.
 * Logging is set up again from the base directory's etc/PmartClient.properties on every call.
 */
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

/**
 * シーケンス情報ファイル（PmartGetSequence が読むファイル）にsequence番号を設定します。
 */
public class PmartSequenceInfo {

	private String seqFile;
	private String basedir;

	/**
	 * (PmartSequenceInfoコンストラクタ)
	 * @param seqFile シーケンス情報ファイル
	 * @param basedir ベースディレクトリ
	 */
	PmartSequenceInfo(String seqFile, String basedir){
		this.seqFile = seqFile;
		this.basedir = basedir;
	}

	// ***********************************************************
	// fileidの行を"fileid=sequence番号"に置き換える
	// 他の行（コメント行を含む）はそのまま残す
	// ***********************************************************
	public int setSeqenceNum(String fileId, String seqNo){
		final Category logger = Category.getInstance(PmartSequenceInfo.class.getName());
		PropertyConfigurator.configure(basedir + File.separator + "etc" + File.separator + "PmartClient.properties");		// ロガーの設定読み込み

		try {
			Path path = Paths.get(seqFile);
			List<String> lines = Files.readAllLines(path);
			for (int i = 0; i < lines.size(); i++){
				// The "=" suffix stops file ID SAMPLE01 from matching a key such as SAMPLE012. If
				// no line matches, the file is written back unchanged and 0 is still returned.
				if (!lines.get(i).startsWith("#") && lines.get(i).startsWith(fileId + "=")){
					lines.set(i, fileId + "=" + seqNo);
				}
			}
			// readAllLines and write both use UTF-8, and each line is ended with the platform line
			// separator. On a LF system, a file that had CR LF endings therefore comes back with
			// LF.
			Files.write(path, lines);
		}
		catch( Exception e ){
			logger.error( "  [" + "err" + "]  " + fileId + "  " + seqNo + "  " + "ERROR : " + e + " (02465010)");
			logger.error( "  [" + "err" + "]  " + fileId + "  " + seqNo + "  STACKTRACE : " + PmartUtils.getStackTrace(e) );
			// Any read or write error ends here with -1, so the caller cannot tell which step
			// failed.
			return -1;
		}
		return 0;
	}
}
