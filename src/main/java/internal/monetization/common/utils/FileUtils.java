/*
 * Reads a stream fully into memory in 4 KB chunks and decodes it with the named charset. The
 * stream is closed in every case, even when reading or decoding throws.
 */
package internal.monetization.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    /**
     * Reads the whole stream and closes it.
     */
    public static String readString(InputStream is, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } finally {
            is.close();
        }
    }
}
