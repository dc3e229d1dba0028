/*
 * Receives one file by starting an external client process, whose command comes from
 * PmartUtils.jeitaClientCommand. What that process leaves in PmartGetConfiginfo.JEITARECEIVEDIR is
 * placed at <basedir>/rcv/.<conttype><filename>. The process output is scanned for a
 * HttpClientResult=<n> line whose number becomes the status, and other lines are echoed. A
 * non-zero exit code gives -1; otherwise PmartUtils.checkJeitaReturnValue classifies the status,
 * 22 or 40 giving -1, 30 giving -2 and any other value moving the received files. Any exception
 * ends the JVM with status 2.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

/**
 * JEITAクライアントを起動して受信したファイルを rcv ディレクトリに出力する。
 *
 */
public class PmartRcvRcv {

    Category cat = Category.getInstance(PmartRcvRcv.class.getName());

    private int ContentLen;
    private String basedir;
    private String datatype;
    /**
     * Static, so it holds the target path of the latest GetData call in this process that reached
     * the status check.
     */
    public static String FILENAME;
    private static final String jeitaConfReceiveTagXpath = "/setting/fileinfo/receive_directory/text()";

    /**
     * (PmartRcvRcvコンストラクタ)
     * @param basedir ベースディレクトリ
     * @param datatype データ種別
     */
    PmartRcvRcv(String basedir, String datatype) {
        this.basedir =   basedir;
        this.datatype = datatype;
    }

    /**
     * JEITAクライアントを起動して受信したファイルを rcv ディレクトリに出力する。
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
    public int GetData(String conttype,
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
        PmartMessage pmartMessage = new PmartMessage(basedir + File.separator + "etc");

        try {
            // プロセスを起動する
            ProcessBuilder pb = new ProcessBuilder(PmartUtils.jeitaClientCommand(conttype));
            Process p = pb.start();

            int retCode = 0;

            // プロセスから出力を受け取る
            try (BufferedReader proceOut = new BufferedReader(new InputStreamReader(p.getInputStream(), Charset.defaultCharset()))) {
                String line;
                while ((line = proceOut.readLine()) != null) {
                    // A line "HttpClientResult=0" sets retCode to 0, and a later such line
                    // overwrites it; a value that is not a number, or no text after '=', throws
                    // and ends the process through the catch blocks below.
                    String[] tmplt = line.split("=");

                    if (tmplt[0].equals("HttpClientResult")) {
                        retCode = Integer.valueOf(tmplt[1]);
                    } else {
                        System.out.println(line);
                    }

                }
            }


            // ステータスコード分岐
            if (p.waitFor() != 0) {
                String    mes010   = pmartMessage.getMessage( "E00045" );
                // MessageFormat puts retCode in place of any {0} in the E00045 text.
                mes010 = MessageFormat.format(mes010, Integer.valueOf(retCode));
                /******* LOG SET ********/
                cat.error("  [err]  " + conttype + "  " + filename
                        + "  " + mes010 + " (0245C005)");
                /********************/
                return -1;
            } else {
                // The raw retCode is logged, while the branches below use the value returned by
                // checkJeitaReturnValue.
                int jeitaStatus = PmartUtils.checkJeitaReturnValue(retCode);
                /******* LOG SET ********/
                cat.info("  [trc]  " + conttype + "  " +
                                          filename + "  " +
                                          "JEITA STATUS             " +
                                          retCode);

                // For basedir "/opt/pm", conttype "AB" and filename "x.dat" this is
                // "/opt/pm/rcv/.ABx.dat", a dot-prefixed name in rcv.
                FILENAME = basedir + File.separator + "rcv" + File.separator + "." + conttype + filename;
                // Statuses 22 and 40 fail with -1 and 30 is returned apart as -2; each logs E00045
                // under its own log code.
                if (jeitaStatus == 22 || jeitaStatus == 40) {
                    String    mes010   = pmartMessage.getMessage( "E00045" );
                    mes010 = MessageFormat.format(mes010, Integer.valueOf(retCode));
                    /******* LOG SET ********/
                    cat.error("  [err]  " + conttype + "  " + filename
                            + "  " + mes010 + " (0245C010)");
                    /********************/
                    return -1;
                } else if (jeitaStatus == 30) {
                    String    mes010   = pmartMessage.getMessage( "E00045" );
                    mes010 = MessageFormat.format(mes010, Integer.valueOf(retCode));
                    /******* LOG SET ********/
                    cat.error("  [err]  " + conttype + "  " + filename
                            + "  " + mes010 + " (0245C020)");
                    /********************/
                    return -2;
                } else {
                    // jeita クライアントで受信したファイルを Httpclient の rcv フォルダに差替え
                    String tmpPath = String.valueOf(Paths.get(PmartGetConfiginfo.JEITARECEIVEDIR));
                    PmartFileList flist = new PmartFileList();
                    // Branches on the returned code: 0 creates an empty target, 1 moves the first
                    // listed file, and any other value merges every listed file.
                    int retCodeFile = flist.searchFileList(tmpPath, "");

                    if (retCodeFile == 0) {
                        // Any old target is removed first because createFile throws
                        // FileAlreadyExistsException when the path exists.
                        if (Files.exists(Paths.get(FILENAME))) Files.deleteIfExists(Paths.get(FILENAME));
                        Files.createFile(Paths.get(FILENAME));
                        /******* LOG SET ********/
                        cat.info("  [trc]  " + conttype + "  " +
                                filename + "  " + "empty file move  jeita -> httpclient             OK");
                    } else if (retCodeFile == 1) {
                        // コピー先への移動
                        PmartUtils.fileMove(Paths.get(String.valueOf(flist.getFileList().get(0))), Paths.get(FILENAME), datatype);
                        // コピー元を削除
                        Files.deleteIfExists(Paths.get(String.valueOf(flist.getFileList().get(0))));
                        /******* LOG SET ********/
                        cat.info("  [trc]  " + conttype + "  " +
                                filename + "  " + "receive file move  jeita -> httpclient             OK");
                    } else {
                        // File型へ変更
                        List<File> fileList = new ArrayList<>();
                        // Each entry is converted through its string form so it can be sorted by
                        // File.lastModified.
                        flist.getFileList().stream()
                                .forEach(i -> fileList.add(new File(String.valueOf(i))));
                        // 更新日時の古い順にソートして結合
                        Path outPutFilePath = Paths.get(FILENAME);
                        // Sorted by last-modified time, oldest first: files with times 100, 300
                        // and 200 are merged in the order 100, 200, 300, and ties keep list order
                        // because the sort is stable.
                        PmartUtils.fileMerge(fileList.stream()
                                            .sorted(Comparator.comparingLong(File::lastModified))
                                            .collect(Collectors.toList()), outPutFilePath, "rcv", this.datatype);
                        // merge したファイルを削除
                        for (final Object tmpfile : flist.getFileList()) {
                            // Sources are deleted only after fileMerge returns; if it throws, they
                            // stay in place and the process exits through the catch.
                            Files.deleteIfExists(Paths.get(String.valueOf(tmpfile)));
                        }
                    }
                }
            }

        } catch (IllegalArgumentException e){
            // NumberFormatException from the status line is a subclass of
            // IllegalArgumentException, so it lands here, prints message I00001 and exits with
            // status 2.
            System.out.println(e);
            String              mes000 = pmartMessage.getMessage( "I00001");
            System.out.println(mes000);

            /******* LOG SET ********/
            cat.error("  [err]  " + conttype + "  " + filename
                    + "  ERROR : " + e + " (0245C060)");
            cat.error("  [err]  " + conttype + "  " + filename
                    + "  " + "STACKTRACE : " + PmartUtils.getStackTrace(e));
            /********************/
            System.exit(2);
        } catch (Exception e){
            System.out.println(e);
            /******* LOG SET ********/
            cat.error("  [err]  " + conttype + "  " + filename
                    + "  ERROR : " + e + " (0245C070)");
            cat.error("  [err]  " + conttype + "  " + filename
                    + "  " + "STACKTRACE : " + PmartUtils.getStackTrace(e));
            /********************/
            System.exit(2);
        }
        // Reached only for the success statuses, after the received data has been placed at
        // FILENAME.
        return 0;
    }

    /**
     * 取得したデータサイズを返します。
     *
     * @return データサイズ
     */
    public int getDataSize() {
        return ContentLen;
    }
}
