/*
 * Runs one send or receive exchange for a file id, with retries, and reports the outcome as the
 * process exit code. It checks the arguments and loads the static settings of PmartGetConfiginfo:
 * the main config first, then the process config that it names. It then configures log4j, takes a
 * lock under the base directory, and reads the file id's last sequence number through
 * PmartGetSequence. Before each attempt it advances that number and saves it through
 * PmartSequenceInfo. It then calls PmartSndSnd, or PmartRcvRcv followed by PmartRcvDel, and treats
 * a return of -2 as retryable.
 */
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

/**
 * Extending Thread lets main call the inherited static sleep without qualification; main never
 * creates or starts a thread.
 */
public class PmartClient extends Thread{

	// ***************************************************************************
	// 外部接続クライアント　メインプログラム
	// 入力：
	// 引数1 config_file(フルパス)
	// 引数2 指示区分(snd):send処理 (rcv):receive処理
	// 引数3 file_no:8桁
	// 引数4 sequence_no：指示区分が"rcm"のときのみ有効
	// 出力：
	// なし
	// 戻り値：
	// 0：正常終了
	// 1：エラーのため再送必要
	// 2：アプリケーションエラー
	// ***************************************************************************
	public static void main(String[] args) {

		int m_ret;
		int m_fileSeqNum = 0;
		// The three *_retryCnt locals hold 0 or 1 and only choose between first-attempt and RETRY
		// wording in the log lines.
		int m_eruet_retryCnt = 0;
		int m_getReq_retryCnt = 0;
		int m_delReq_retryCnt = 0;
		String m_eruet_msgid = "";
		String m_getDelReq_msgid = "";
		String m_con_proxyuserid = "";
		String m_con_baseuri = null;
		String m_con_userid = null;
		String m_con_passwd = null;
		String m_con_host = null;
		String m_con_port = null;
		String m_con_proxyhost = null;
		String m_con_proxyport = null;
		String m_con_timeout = null;
		String m_con_basedir = null;
		String m_appname = "PmartClient";
		String m_Filename = null;
		String m_con_datatype = null;

		//ロガーの生成
		final Category logger = Category.getInstance(PmartClient.class.getName());

		try{
			// 引数チェック
			if ((args.length < 3) || (args.length > 4)) {
				System.out.println("ProcureMART HTTPClient version2.6\nUsage : PmartClient config snd|rcv fileid\n        PmartClient config rcm fileid sequence_no");
				System.exit(2);
			}

			// fileidが８桁でない場合は異常終了
			if(args[2].length() != 8){
				System.out.println("ERROR : fileid is not 8 characters");
				System.exit(2);
			}

			// configfileのパスが絶対パスでない場合は異常終了
			final File file = new File(args[0]);
			// A relative config path is refused before any file is opened.
			if(!file.isAbsolute()){
				System.out.println("ERROR : configfile is not full path");
				System.exit(2);
			}

			// コンフィギュレーション情報取得
			final PmartGetConfiginfo cnf = new PmartGetConfiginfo();
			// getinfo fills the static fields, including PROCESSCONFDIR, so it must succeed before
			// getProcessConfig is called with that path.
			m_ret = cnf.getinfo(args[0]);
			if(m_ret != 0){
				System.out.println("Cannot get configfile info");
				System.exit(2);
			}

			//プロセスコンフィグ情報取得
			m_ret = cnf.getProcessConfig(cnf.PROCESSCONFDIR);
			if(m_ret != 0){
				System.out.println("Cannot get processConfigfile info");
				System.exit(2);
			}

			// getinfo gives these connection fields fixed values instead of reading them from the
			// file, so PORT and PROXYPORT arrive here as "0".
			m_con_baseuri = cnf.BASEURI;
			m_con_userid = cnf.USERID;
			m_con_passwd = cnf.PASSWD;
			m_con_host = cnf.HOST;
			m_con_port = cnf.PORT;
			m_con_proxyhost = cnf.PROXYHOST;
			m_con_proxyport = cnf.PROXYPORT;
			m_con_timeout = cnf.TIMEOUT;
			m_con_basedir = cnf.BASEDIR;
			m_con_datatype = cnf.DATATYPE;
			// For example, BASEDIR=/opt/pm gives /opt/pm/etc/PmartClient.properties as the log4j
			// configuration.
			m_Filename = cnf.BASEDIR + File.separator + "etc" + File.separator + m_appname + ".properties";
			PropertyConfigurator.configure(m_Filename);		// ロガーの設定読み込み
			// Later getMessage calls turn codes such as E00042 into the text that is printed and
			// logged.
			PmartMessage msg = new PmartMessage(m_con_basedir + File.separator + "etc");

			// 二重起動防止-------------------------------------------------------------------------
			// ロックファイル作成、ロック状態取得
			final PmartLock lock = PmartLock.getInstance(".PmartClient");
			// The lock directory is registered before Lock is called; a false result stops the run
			// with 2 before the sequence file is touched.
			lock.RegisterLockDir(m_con_basedir);
			if(!lock.Lock(true)){
				String errbody = msg.getMessage("E00042");
				System.out.println(errbody);
				logger.error( "  [" + "err" + "]  " + args[2] + "            " + errbody +  " (02451010)" );
				System.exit(2);
			}
			int retinterval = 0;
			int retrynum = 0;
			// A non-numeric port throws NumberFormatException, which the outer catch turns into
			// exit code 2.
			int m_port = Integer.valueOf(m_con_port);
			int m_proxyport = 0;
			if(m_con_proxyport != null){
				m_proxyport = Integer.valueOf(m_con_proxyport);
			}
			// A null RETRY or RETRYTIME leaves 0, which means a single attempt with no wait.
			String retry = PmartGetConfiginfo.RETRY;
			if(retry != null){
				retrynum = Integer.valueOf(retry);
			}
			String retrytime = PmartGetConfiginfo.RETRYTIME;
			if(retrytime != null){
				retinterval = Integer.valueOf(retrytime);
			}
			// RETRYTIME is in minutes: 5 gives 5*60*1000 = 300000 ms per wait. With RETRY=3 the
			// loops below run i = 0..3, so at most four attempts.
			final int retry_time = retinterval * 60 * 1000;
			String con_seqfile;
			String sequence_no;
			final PmartGetSequence m_get = new PmartGetSequence();

			// 内部ファイルからfileidに対するsequence番号を取得する
			con_seqfile = m_con_basedir + File.separator + "etc" + File.separator + m_appname + ".seq";
			// The result arrives in the static PmartGetSequence.fileSequenceNum, not in the return
			// value, which only signals failure.
			m_ret = m_get.GetSeqenceNum(args[2], con_seqfile, m_con_basedir);
			if(m_ret != 0){
				String errbody = msg.getMessage("E00013");
				System.out.println(errbody);
				logger.error( "  [" + "err" + "]  " + args[2] + "            " + errbody + "  (02451025)" );
				System.exit(2);
			}

			// Null here means that no uncommented line in the .seq file began with the file id
			// followed by "=".
			if(PmartGetSequence.fileSequenceNum == null){
				String errbody = msg.getMessage("E00013");
				System.out.println(errbody);
				logger.error( "  [" + "err" + "]  " + args[2] + "            " + errbody + "  (02451026)" );
				System.exit(2);
			}
			sequence_no  = PmartGetSequence.fileSequenceNum;

			//sequence_noが*の場合は1にセット
			if("*".equals(sequence_no)){
				// "*" starts the counter at 1. Other values are reformatted to eight digits, e.g.
				// "00000042" → 42 → "00000042". A non-numeric value reaches the outer catch and
				// exits with 2.
				sequence_no = String.format("%08d", 1);
			}
			else{
				sequence_no  = String.format("%08d", Integer.parseInt(sequence_no));
			}
			// This inner try exists for InterruptedException from the retry waits; all other
			// exceptions fall through to the outer catch.
			try{

				// 送信要求処理
				if(args[1].equals("snd") ){

					// 送信対象ファイルの存在チェック
					final PmartSndChk m_sndchk = new PmartSndChk(m_con_basedir);
					// -1 from SndFilChk exits 2 with an error, and 0 prints an informational
					// message but still exits 2. Any other value lets the send go ahead.
					m_ret = m_sndchk.SndFilChk(args[2]);
					if(m_ret == -1){
						String errbody = msg.getMessage("E00012");
						System.out.println(errbody);
						logger.error( "  [" + "err" + "]  " + args[2] + "  " + PmartGetSequence.fileSequenceNum + "  " + errbody + " (02451030)" );
						logger.info( "  [" + "trc" + "]  " + args[2] + "  " + PmartGetSequence.fileSequenceNum + "  " + "SndFilChk          NG (02451040)" );
						System.exit(2);
					}
					else if(m_ret == 0){
						String infbody = msg.getMessage("I00002");
						System.out.println(infbody);
						logger.info( "  [" + "err" + "]  " + args[2] + "  " + PmartGetSequence.fileSequenceNum + "  " + infbody + " (02451035)" );
						System.exit(2);
					}
					else{
						logger.info( "  [" + "trc" + "]  " + args[2] + "  " + PmartGetSequence.fileSequenceNum + "  " + "SndFilChk          OK" );
					}

					/*
					 * 送信ファイル作成先が空かどうかチェック
					 * 空でない場合エラーとする。
					 */
					Path jeitaSendDirPath = Paths.get(cnf.JEITASENDDIR );
					// The || short-circuits, so list() runs only on an existing directory; a
					// missing or non-empty JEITASENDDIR stops the run with 2.
					if( !Files.isDirectory( jeitaSendDirPath ) || jeitaSendDirPath.toFile().list().length > 0 ){
						final String errbody = msg.getMessage("E00046");
						System.out.println(errbody);
						logger.error( "  [" + "err" + "]  " + args[2] + "            " + errbody + "  (02451045)" );
						System.exit(2);
					}

					// 送信要求/データデータ送信
					for(int i=0;i<=retrynum;i++){
						// sequence番号更新
						m_fileSeqNum = Integer.parseInt(sequence_no);
						// The number is advanced and saved before every attempt, retries included,
						// so each request carries a new value; starting from "*", the first
						// request uses 00000002.
						m_fileSeqNum = m_fileSeqNum + 1;
						sequence_no = String.format("%08d", m_fileSeqNum);
						// 内部ファイルにsequence_noをセットする
						con_seqfile = m_con_basedir + File.separator + "etc" + File.separator + m_appname + ".seq";
						// A failed save exits 2 after logging, without printing the message to
						// standard output.
						final PmartSequenceInfo m_seq = new PmartSequenceInfo(con_seqfile, m_con_basedir);
						m_ret = m_seq.setSeqenceNum(args[2], sequence_no);
						if(m_ret == -1){
							String errbody = msg.getMessage("E00016");
							logger.error( "  [" + "err" + "]  " + args[2] + "  " + sequence_no + "  " + errbody + " (02451050)" );
							System.exit(2);
						}

						// データ送信要求
						PmartSndSnd m_putdata = new PmartSndSnd(m_con_basedir,m_con_datatype);
						// PutData returns 0 on success, which leaves the loop, and -2 on a
						// retryable failure. Any other value is fatal.
						m_ret = m_putdata.PutData(args[2],m_con_baseuri,args[1],m_con_host,m_port,m_con_userid,m_con_passwd,sequence_no,m_eruet_msgid,m_con_proxyuserid,m_con_proxyhost,m_proxyport,m_con_timeout);
						if(m_ret == 0){
							if(m_eruet_retryCnt != 0){
								logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "SEND RETRY     OK" );
							}
							else{
								logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "SEND     OK" );
							}
							break;
						}
						else if(m_ret == -2){
							// RETRY回数分処理を繰り返した場合 => 戻り値としてretryを立てて終了
							if(i == retrynum){
								// This branch runs only when i equals retrynum, so the retryable
								// failure on the last permitted attempt ends the run with 1.
								String errbody = msg.getMessage("E00031");
								System.out.println(errbody  + " : " + retrynum);
								logger.warn( "  [" + "rto" + "]  " + retrynum );
								logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "SEND RETRY              NG (02451180)" );
								System.exit(1);
							}
							else{
								// retry回数未満の場合 リトライ要求を飛ばす
								if(m_eruet_retryCnt != 0){
									logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "SEND RETRY              NG (02451190)" );
								}
								else{
									logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "SEND               NG (02451200)" );
								}

							}
							System.out.println("retry ...");
							// The retry number logged is i+1, e.g. 1 after the first failed
							// attempt; the wait of retry_time ms follows.
							logger.warn( "  [" + "rty" + "]  " + args[2] + "  " + sequence_no + "  " + (i+1) );
							// リトライ待ち
							sleep(retry_time);
							// snd retry set=true
							m_eruet_retryCnt = 1;
						}
						else{
							String errbody = msg.getMessage("E00021");
							System.out.println(errbody);
							logger.error( "  [" + "err" + "]  " + args[2] + "  " + sequence_no + "  " + errbody + " (02451220)" );
							logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "SEND               NG (02451230)" );
							System.exit(2);
						}
					}
				}

				// *****************************************************************************
				// 受信処理
				// *****************************************************************************
				else if(args[1].equals("rcv") ){
					// 受信要求/データの取得/受信完了通知
					for(int i=0;i<=retrynum;i++){
						/*
						 * 受信ファイル作成先が空かどうかチェック
						 * 空でない場合エラーとする。
						 */
						Path jeitaRecvDirPath = Paths.get(cnf.JEITARECEIVEDIR );
						// The receive directory is checked again at the start of every attempt,
						// including retries, and must exist and be empty.
						if( !Files.isDirectory( jeitaRecvDirPath ) || jeitaRecvDirPath.toFile().list().length > 0 ){
							final String errbody = msg.getMessage("E00047");
							System.out.println(errbody);
							logger.error( "  [" + "err" + "]  " + args[2] + "            " + errbody + "  (02451045)" );
							System.exit(2);
						}
						// sequence番号更新
						m_fileSeqNum = Integer.parseInt(sequence_no);
						// As in the send loop, each attempt uses and saves a fresh sequence number
						// before any request is made.
						m_fileSeqNum = m_fileSeqNum + 1;
						sequence_no = String.format("%08d", m_fileSeqNum);
						// 内部ファイルにsequence_noをセットする
						con_seqfile = m_con_basedir + File.separator + "etc" + File.separator + m_appname + ".seq";
						final PmartSequenceInfo m_seq = new PmartSequenceInfo(con_seqfile, m_con_basedir);
						m_ret = m_seq.setSeqenceNum(args[2], sequence_no);
						if(m_ret == -1){
							String errbody = msg.getMessage("E00016");
							logger.error( "  [" + "err" + "]  " + args[2] + "  " + sequence_no + "  " + errbody + " (02451050)" );
							System.exit(2);
						}
						if(m_getReq_retryCnt != 0){
							logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "GET_SEQ RETRY              OK" );
						}
						else{
							logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "GET_SEQ            OK" );
						}
						m_getReq_retryCnt = 0;

						// データ受信要求
						PmartRcvRcv m_getdata = new PmartRcvRcv(m_con_basedir,m_con_datatype);
						// GetData decides whether the completion notice is sent. On 0 it falls
						// through to RcvDel, and on -2 the continue retries and skips RcvDel; any
						// other value exits 2.
						m_ret = m_getdata.GetData(args[2],m_con_baseuri,args[1],m_con_host,m_port,m_con_userid,m_con_passwd,sequence_no,m_getDelReq_msgid,m_con_proxyuserid,m_con_proxyhost,m_proxyport,m_con_timeout);

						if(m_ret == 0){
							if(m_eruet_retryCnt != 0){
								logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "GET_DATA RETRY     OK" );
							}
							else{
								logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "GET_DATA     OK" );
							}
							// In this loop the same flag tracks GET_DATA retries and is cleared
							// after a success, so a later RcvDel retry logs first-attempt wording
							// for GetData.
							m_eruet_retryCnt = 0;
						}
						else if(m_ret == -2){
							// RETRY回数分処理を繰り返した場合 => 戻り値としてretryを立てて終了
							if(i == retrynum){
								// GetData and RcvDel failures share the counter i, so together
								// they are capped at retrynum+1 attempts.
								String errbody = msg.getMessage("E00031");
								System.out.println(errbody +" : " +retrynum);
								logger.warn( "  [" + "rto" + "]  " + retrynum );
								logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "GET_DATA RETRY              NG (02451360)" );
								System.exit(1);
							}
							else{
								// retry回数未満の場合 リトライ要求を飛ばす
								if(m_eruet_retryCnt != 0){
									logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + " GET_DATA RETRY              NG (02451370)" );
								}
								else{
									logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "GET_DATA           NG (02451380)" );
								}
							}
							System.out.println("retry ...");
							logger.info( "  [" + "rty" + "]  " + args[2] + "  " + sequence_no + "  " + (i+1) );
							// リトライ待ち
							sleep(retry_time);
							m_eruet_retryCnt = 1;
							continue;
						}
						else{
							String errbody = msg.getMessage("E00024");
							System.out.println(errbody);
							logger.error( "  [" + "err" + "]  " + args[2] + "  " + sequence_no + "  " + errbody + " (02451400)" );
							logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "GET_DATA           NG (02451410)" );
							System.exit(2);
						}

						// 受信完了通知
						PmartRcvDel m_delreq = new PmartRcvDel(m_con_basedir);
						// RcvDel receives the FILENAME field of the same PmartRcvRcv instance, so
						// it must run after a successful GetData on that object.
						m_ret = m_delreq.RcvDel(args[2],m_con_baseuri,args[1],m_con_host,m_port,m_con_userid,m_con_passwd,sequence_no,m_getDelReq_msgid,m_con_proxyuserid,m_con_proxyhost,m_proxyport,m_con_timeout,m_getdata.FILENAME);
						if(m_ret == 0){
							if(m_delReq_retryCnt != 0){
								logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "DEL_DATA RETRY     OK" );
							}
							else{
								logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "DEL_DATA     OK" );
							}
							break;
						}
						else if(m_ret == -2){
							// RETRY回数分処理を繰り返した場合 => 戻り値としてretryを立てて終了
							if(i == retrynum){
								String errbody = msg.getMessage("E00031");
								System.out.println(errbody +" : " +retrynum );
								logger.warn( "  [" + "rto" + "]  " + retrynum );
								logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "DEL_DATA RETRY              NG (02451450)" );
								System.exit(1);
							}
							else{
								// retry回数未満の場合 リトライ要求を飛ばす
								if(m_delReq_retryCnt != 0){
									logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "DEL_DATA RETRY              NG (02451460)" );
								}
								else{
									logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "DEL_DATA           NG (02451470)" );
								}
							}
							logger.warn( "  [" + "rty" + "]  " + args[2] + "   " + sequence_no + "  " + (i+1) );
							System.out.println("retry ...");
							// リトライ待ち
							sleep(retry_time);
							// After a retryable RcvDel failure, the next iteration repeats the
							// whole cycle: a new sequence number, a new GetData, then RcvDel.
							m_delReq_retryCnt = 1;
						}
						else{
							String errbody = msg.getMessage("E00025");
							System.out.println(errbody);
							logger.error( "  [" + "err" + "]  " + args[2] + "  " + sequence_no + "  " + errbody + " (02451490)" );
							logger.info( "  [" + "trc" + "]  " + args[2] + "  " + sequence_no + "  " + "DEL_DATA           NG (02451500)" );
							System.exit(2);
						}

					}

				}

				// *****************************************************************************
				// 受信再要求処理
				// *****************************************************************************
				else if(args[1].equals("rcm")){
					// args[3] is never read in this method; this branch only logs a message and
					// then reaches the normal exit with 0.
					String infbody = msg.getMessage("I00009");
					logger.info( "  [" + "trc" + "]  " + args[2] + "            " + infbody );
				}

				// *****************************************************************************
				// 引数エラー
				// *****************************************************************************
				else{
					// Any mode other than snd, rcv or rcm prints a message and exits with 2.
					String infbody = msg.getMessage("I00001");
					System.out.println(infbody);
					System.exit(2);
				}

			}// try
			catch (InterruptedException e) {
				// An interrupted retry wait ends the run with 1, the same code as running out of
				// retries.
				String errbody = msg.getMessage("E00030");
				System.out.println(errbody);
				logger.error( "  [" + "err" + "]  " + args[2] + "            " + errbody + " : " + e + " (02451660)");
				logger.error( "  [" + "err" + "]  " + args[2] + "            STACKTRACE : " + PmartUtils.getStackTrace(e) );
				System.exit(1);
			}
			// 正常終了
			String infbody = msg.getMessage("I00000");
			// Reached after a break out of the snd or rcv loop, or after the rcm branch.
			System.out.println(infbody);
			System.exit(0);
		}
		catch (Exception e) {
			// Catches everything else, such as parse errors for ports and retry values or
			// exceptions from the helper classes, and exits with 2.
			System.out.println("Exception Error : " + e);
			logger.error(PmartUtils.getStackTrace(e));
			System.exit(2);
		}
	}
}
