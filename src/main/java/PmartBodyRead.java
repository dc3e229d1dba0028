/*
 * Reads one body from a data stream into a fixed 4096-byte buffer, stopping after two LF bytes in
 * a row or at end of stream, and returns 0, or -1 after logging an exception through log4j.
 */
import java.io.DataInputStream;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

public class PmartBodyRead {
    public int len;
    public byte[] buffer;

    Category cat = Category.getInstance( PmartBodyRead.class.getName() );

    PmartBodyRead() {
        // bodyRead never resets len, so a second call appends after the first body; bytes beyond
        // the buffer throw ArrayIndexOutOfBoundsException, which the catch turns into -1.
        buffer = new byte[4096];
        len = 0;
    }

    public int bodyRead (DataInputStream rs) {

        String log4jClt="../etc/PmartClient.properties";
        // Resolved against the working directory and reloaded on every call.
        PropertyConfigurator.configure(log4jClt);

        try {
            int tmpbuffer = 0;

            // Reads until two consecutive LF bytes or end of stream, storing the bytes in order
            // from buffer[len].
            while ( (tmpbuffer = rs.read()) != -1 ) {
                buffer[len++] = (byte) tmpbuffer;
                if (tmpbuffer == 0x0a) {
                    tmpbuffer = rs.read();
                    if (tmpbuffer == -1) return 0;
                    buffer[len++] = (byte) tmpbuffer;
                    if (tmpbuffer == 0x0a) return 0;
                }
            }
            return 0;
        } catch (Exception e) {
            System.out.println (e);
            cat.error("  [err]                      ERROR : " + e + " (02452010)" );
            cat.error("  [err]                      STACKTRACE : " + PmartUtils.getStackTrace(e) );
            return -1;
        }
    }
}
