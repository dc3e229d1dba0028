/*
 * Sends the queued snd files of one content type through the external JEITA client. PutData joins
 * the matching snd files, oldest first, into one file in the JEITA send directory. It starts the
 * client as a child process and reads the client's HttpClientResult line. On status 0 it moves the
 * originals to bak and returns 0. In the other cases the joined file is deleted and -1 is
 * returned, or -2 for status 30.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

/**
 * snd ディレクトリの送信ファイルを結合し、JEITAクライアントを起動して送信する。
 *
 */
public class PmartSndSnd {

    Category cat = Category.getInstance(PmartSndSnd.class.getName());

    private String basedir;
    private String datatype;

    /**
     * (PmartSndSndコンストラクタ)
     * @param basedir ベースディレクトリ
     * @param datatype データ種別
     */
    PmartSndSnd(String basedir, String datatype) {
        this.basedir =   basedir;
        this.datatype = datatype;
    }

    /**
     * snd ディレクトリの送信ファイルを結合し、JEITAクライアントを起動して送信する。
     * 送信後、送信ファイルを bak ディレクトリへ移動する。
     *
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
     * @return  0 : 成功
     * @return -1 : エラー
     * @return -2 : JEITA STATUS 30
     */
    public int PutData(String conttype,
                       String reclen,
                       String direction,
                       String touser,
                       int    id,
                       String re_cnt,
                       String prefix,
                       String filename,
                       String otconttype,
                       String seq,
                       String gotreclen,
                       int    myId,
                       String gotdirection){

        // PmartClient 実行用プロパティの読み込み
        PropertyConfigurator.configure(basedir + File.separator + "etc" + File.separator + "PmartClient.properties");
        // Message texts such as E00040 and E00045 are looked up from the etc folder under the base
        // directory.
        PmartMessage pmartMessage = new PmartMessage(basedir + File.separator + "etc");

        // JEITAクライアントの送信ディレクトリに作成する送信ファイル
        Path sendFilePath = Paths.get(PmartGetConfiginfo.JEITASENDDIR, conttype);
        // ret stays -1 for every failure except status 30, which sets -2.
        int ret = -1;
        try {
            // 送信ファイルを更新日時の古い順に結合して送信ディレクトリに作成
            PmartFileList flist = new PmartFileList();
            // The returned count is ignored. The list kept in flist is used both for joining here
            // and for the move to bak, so bak gets exactly the files that were joined.
            flist.searchFileList(basedir + File.separator + "snd", conttype);
            // Files are ordered by modification time. For example, a file stamped
            // 2,000,000,000,000 ms goes after one stamped 1,000,000,000,000 ms, whatever their
            // names. With datatype "1", the "snd" direction turns LF into CR LF.
            PmartUtils.fileMerge(((List<?>) flist.getFileList()).stream()
                                .map(i -> new File(String.valueOf(i)))
                                .sorted(Comparator.comparingLong(File::lastModified))
                                .collect(Collectors.toList()), sendFilePath, "snd", this.datatype);
            // The size is taken now, before the client moves the file away, for the [snd] log
            // line.
            long sendSize = Files.size(sendFilePath);
            /******* LOG SET ********/
            cat.info("  [trc]  " + conttype + "  " +
                    filename + "  " + "send file merge  httpclient -> jeita             OK");

            // プロセスを起動する
            ProcessBuilder pb = new ProcessBuilder(PmartUtils.jeitaClientCommand(conttype));
            Process p = pb.start();

            // If the client prints no HttpClientResult line, retCode stays 0 and a clean exit is
            // treated as status 0.
            int retCode = 0;

            // プロセスから出力を受け取る
            try (BufferedReader proceOut = new BufferedReader(new InputStreamReader(p.getInputStream(), Charset.defaultCharset()))) {
                String line;
                // The output is read to its end before waitFor, so the child cannot block on a
                // full output pipe.
                while ((line = proceOut.readLine()) != null) {
                    // A line such as "HttpClientResult=30" gives retCode 30. Every other line is
                    // echoed to standard output. A value that is not a number throws, which is
                    // caught below and returned as -1.
                    String[] tmplt = line.split("=");

                    if (tmplt[0].equals("HttpClientResult")) {
                        retCode = Integer.valueOf(tmplt[1]);
                    } else {
                        System.out.println(line);
                    }

                }
            }

            // ステータスコード分岐
            int jeitaStatus = -1;
            // A nonzero exit of the client skips the status check and leaves jeitaStatus at -1, so
            // the result is -1.
            if (p.waitFor() == 0) {
                // A code other than 0, 22, 30 or 40 throws IllegalArgumentException, which is
                // caught below and returned as -1.
                jeitaStatus = PmartUtils.checkJeitaReturnValue(retCode);
                /******* LOG SET ********/
                cat.info("  [trc]  " + conttype + "  " +
                                          filename + "  " +
                                          "JEITA STATUS             " +
                                          retCode);

                if (jeitaStatus == 0) {
                    // 送信済みファイルを bak ディレクトリへ移動
                    PmartMoveFile moveFile = new PmartMoveFile();
                    if (moveFile.moveFile(flist.getFileList(), basedir + File.separator + "bak") != 0) {
                        String    mes002   = pmartMessage.getMessage( "E00040" );
                        /******* LOG SET ********/
                        cat.error("  [err]  " + conttype + "  " + filename
                                + "  " + mes002 + " (0245D030)");
                        /********************/
                        return -1;
                    }
                    /******* LOG SET ********/
                    cat.info("  [snd]  " +
                                conttype + filename            + "  " +
                                filename          + "  " +
                                sendSize);
                    /********************/
                    return 0;
                }
            }
            // JEITAクライアントの異常終了、または STATUS 22,30,40
            String    mes010   = pmartMessage.getMessage( "E00045" );
            // The E00045 text is formatted with retCode as its first argument.
            mes010 = MessageFormat.format(mes010, Integer.valueOf(retCode));
            /******* LOG SET ********/
            cat.error("  [err]  " + conttype + "  " + filename
                    + "  " + mes010 + " (0245D010)");
            /********************/
            // 30 の場合はリトライ
            if (jeitaStatus == 30) ret = -2;

        } catch (Exception e){
            // The exception goes to standard output as well as to the log.
            System.out.println(e);
            /******* LOG SET ********/
            cat.error("  [err]  " + conttype + "  " + filename
                    + "  ERROR : " + e + " (0245D070)");
            cat.error("  [err]  " + conttype + "  " + filename
                    + "  " + "STACKTRACE : " + PmartUtils.getStackTrace(e));
            /********************/
        }

        // JEITAクライアントが送信しなかったファイルを送信ディレクトリから削除
        try {
            // This runs after every failure, so a later run starts with an empty send directory.
            // If the delete fails, the result becomes -1 even for a status 30 retry case.
            Files.deleteIfExists(sendFilePath);
        } catch (Exception e){
            /******* LOG SET ********/
            cat.error("  [err]  " + conttype + "  " + filename
                    + "  ERROR : " + e + " (0245D080)");
            /********************/
            ret = -1;
        }
        return ret;
    }
}
