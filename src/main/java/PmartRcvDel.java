/*
 * Places one received file, given by sourcePath, at <basedir>/rcv/<conttype><filename> and then
 * records a sequence number for it through PmartSequenceInfo. When PmartGetConfiginfo.DELFILEZERO
 * is set and the source is empty, the file is deleted instead of moved. A failed move, delete or
 * sequence update is logged and returns -1. Any exception prints a message and ends the whole JVM
 * with exit status 2.
 */
import java.io.File;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

public class PmartRcvDel {
	
	Category cat = Category.getInstance(PmartRcvDel.class.getName());
	/**
	 * Static, so each new instance replaces the base directory that every instance uses.
	 */
	public static String basedir;
	
	
	/**
	 * (PmartRcvDelコンストラクタ)
	 * @param basedir  ベースディレクトリ
	 */
	PmartRcvDel(String basedir){
		this.basedir = basedir;
	}
	
	/**
	 * 受信ファイルをrcvディレクトリへ移動し、シーケンス番号を設定する。
	 * サイズ0のファイルは設定により移動せず削除する。
	 * @param conttype
	 * @param reclen
	 * @param direction
	 * @param touser
	 * @param id
	 * @param re_cnt
	 * @param prefix
	 * @param filename
	 * @param otconttype
	 * @param seq
	 * @param gotreclen
	 * @param myId
	 * @param gotdirection
	 * @param sourcePath 移動元ファイルパス
	 * @return 0　成功
	 * @return -1  失敗
	 */
	
	public  int RcvDel(String conttype, String reclen, String direction, String touser, 
				int    id, String re_cnt, String prefix, String filename,  String otconttype, String seq, String gotreclen, int myId
				, String gotdirection, String sourcePath)
	{
		// PmartClient 実行用プロパティの読み込み
		PropertyConfigurator.configure(basedir + File.separator + "etc" + File.separator + "PmartClient.properties");
		
		PmartMessage pmartMessage = new PmartMessage(basedir + File.separator + "etc");
		
		try {
			boolean        delflg = PmartGetConfiginfo.DELFILEZERO;
	    	
			File fileS = new File(sourcePath);
			// For basedir "/opt/pm", conttype "AB" and filename "x.dat" the target is
			// "/opt/pm/rcv/ABx.dat"; conttype and filename are joined with no separator.
			String targetPath = basedir + File.separator + "rcv" + File.separator +conttype +filename;
			File fileT = new File(targetPath);
			// With deletion of empty files enabled, an empty source is deleted rather than moved,
			// and the method still goes on to log and set the sequence number.
			if (delflg && fileS.length() == 0){
				if (!fileS.delete()){
					String              mes030  = pmartMessage.getMessage( "E00043");
					System.out.println(mes030 + " " + sourcePath + " to " + targetPath);
					
					/******* LOG SET ********/
					cat.error("  [err]  " + conttype + "  " + filename
									+ "  " + mes030 + " (0245B070)");
					/********************/
					return -1;
				} else {
					/******* LOG SET ********/
					cat.error("  [trc]                      INFO :file size zero. delete path :" + sourcePath + " (0245B075)");
					
					/********************/
				}
			} else {
				// renameTo reports most failures by returning false rather than throwing, so the
				// result is checked; whether an existing target is replaced depends on the
				// platform.
				if (!fileS.renameTo(fileT)){
					String              mes002 = pmartMessage.getMessage( "E00040");
					System.out.println(mes002 + " " + sourcePath + " to " + targetPath);
					
					/******* LOG SET ********/
					cat.error("  [err]  " + conttype + "  " + filename
									+ "  " + mes002 + " (0245B025)");
					/********************/
					return -1;
				}
			}
			
			// In the deletion case nothing was written to fileT here, so the logged size is that
			// of whatever is at the target path, or 0 if nothing is there.
			cat.info("  [rcv]  " +
						conttype + filename            + "  " +
						filename          + "  " +
						fileT.length());
			{
				/*
				---------------------------------------------
				シーケンス番号を設定します。
				---------------------------------------------
				*/
				PmartSequenceInfo sequenceInfo;
				// Sequence numbers are kept in <basedir>/etc/PmartClient.seq; a result of -1 is
				// treated as failure and any other value as success.
				sequenceInfo = new PmartSequenceInfo(basedir + File.separator + "etc" + File.separator + "PmartClient.seq",basedir);
				if ( sequenceInfo.setSeqenceNum(conttype,filename) !=-1 ){
				} else {
					String              mes002 = pmartMessage.getMessage( "E00016");
					
					/******* LOG SET ********/
					cat.error("  [err]  " + conttype + "  " + filename
							+ "            " + mes002 + " (0245B030)");
					/********************/
					return -1;
				}
			}
			
		} catch (IllegalArgumentException e){
			// Both catch blocks log and then stop the JVM with status 2, so RcvDel returns to its
			// caller only with 0 or -1.
			System.out.println(e);
			String              mes000 = pmartMessage.getMessage( "I00001");
			System.out.println(mes000);
			
			/******* LOG SET ********/
			cat.error("  [err]  " + conttype + "  " + filename
							+ "  ERROR : " + e + " (0245B040)");
			cat.error("  [err]  " + conttype + "  " + filename
					+ "  " + "STACKTRACE : " + PmartUtils.getStackTrace(e));
			/********************/
			System.exit(2);
		} catch (Exception e){
			System.out.println(e);
			
			/******* LOG SET ********/
			cat.error("  [err]  " + conttype + "  " + filename
							+ "  ERROR : " + e + " (0245B050)");
			cat.error("  [err]  " + conttype + "  " + filename
					+ "  " + "STACKTRACE : " + PmartUtils.getStackTrace(e));
			/********************/
			System.exit(2);
		}	
		return 0;
	}
}
