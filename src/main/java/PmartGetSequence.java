/*
 * Finds a file id's sequence value in the sequence file and publishes it in the static
 * fileSequenceNum, returning -1 if reading fails. It configures log4j from
 * BASEDIR/etc/PmartClient.properties. A missing sequence file ends the process with code 2 instead
 * of returning.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

public class PmartGetSequence{

	public static String fileSequenceNum = null;	// sequence番号

	// ***********************************************************
	// シーケンス情報ファイルからfileidのsequence番号を取得する
	// ***********************************************************
	public int GetSeqenceNum(String filename,String filepath,String basepath){
		BufferedReader bufferedReader = null;
		int ret = 0;
		// The log category is named after PmartSequenceInfo, so these entries share that class's
		// log4j settings.
		final Category logger = Category.getInstance(PmartSequenceInfo.class.getName());
		final String m_Filename = basepath + File.separator + "etc" + File.separator + "PmartClient" + ".properties";
		PropertyConfigurator.configure(m_Filename);		// ロガーの設定読み込み

		try {

			File f = new File( filepath );
			String seq = filename+"=";
			PmartMessage msg = new PmartMessage(basepath + File.separator + "etc");

			// シーケンス情報ファイル存在チェック
			if(!f.exists()){
				String errbody = msg.getMessage("E00001");
				System.out.println(errbody + " : " + filepath);
				logger.error( "  [" + "err" + "]  " + filename + "            " + "ERROR : " + errbody + " : " + filepath + " (02464001)" );
				System.exit(2);
			}

			// シーケンス情報ファイル読み込み
			FileReader fr = new FileReader( filepath );
			bufferedReader = new BufferedReader(fr);
			String current_line;
			while ((current_line = bufferedReader.readLine() ) != null ){
				if ( ! ( current_line.startsWith("#") ) ){
					// Only a line that starts with "fileid=" matches, and the value is read at
					// offset seq.length().
					if(current_line.startsWith(seq)){
						// The first character after "=" is read; "*" stops the search.
						fileSequenceNum = current_line.substring(seq.length(),seq.length()+1);
						if(fileSequenceNum.equals("*")){
							break;
						}
						// Otherwise eight characters are taken, e.g. "AB12CD34=00000042" gives
						// "00000042". A shorter value throws and makes the method return -1, and
						// later matching lines overwrite earlier ones.
						fileSequenceNum = current_line.substring(seq.length(),seq.length()+8);
					}
				}
			}
		}
		catch( Exception e ){
			logger.error( "  [" + "err" + "]  " + filename + "            " + "ERROR : " + e + " (02464010)");
			logger.error( "  [" + "err" + "]  " + filename + "            STACKTRACE : " + PmartUtils.getStackTrace(e) );
			ret = (-1);
		}
		finally{
			try {
				if( bufferedReader != null ){
					// Closing the BufferedReader also closes the FileReader it wraps.
					bufferedReader.close();
				}
			}
			catch( IOException e ){
				logger.error( "  [" + "err" + "]  " + filename + "            " + "ERROR : " + e + " (02464020)");
				logger.error( "  [" + "err" + "]  " + filename + "            STACKTRACE : " + PmartUtils.getStackTrace(e) );
				ret = (-1);
			}
		}
		return ret;
	}
}
