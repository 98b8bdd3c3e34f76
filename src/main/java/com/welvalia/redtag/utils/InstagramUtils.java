/*
 * Two stream helpers. One copies raw bytes from an input stream to an output stream, and the other
 * reads a whole text stream into one String.
 */
package com.welvalia.redtag.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class InstagramUtils {

    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            byte[] b = new byte[1024];
            while (true) {
                // Reads up to 1024 bytes per pass and writes only the count actually read, so a
                // short final chunk is not padded. Neither stream is closed here, so the caller
                // still owns both.
                int read = is.read(b, 0, 1024);
                if (read == -1) {
                    break;
                }
                os.write(b, 0, read);
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * A null stream gives an empty string without reading anything.
     */
    public static String streamToString(InputStream is) throws IOException {
        String str = "";

        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                while ((line = reader.readLine()) != null) {
                    // readLine strips line terminators, so the lines are joined with no separator:
                    // "a\nb" becomes "ab".
                    sb.append(line);
                }

                reader.close();
            } finally {
                // The input stream is closed even when reading throws, and the exception still
                // propagates.
                is.close();
            }

            str = sb.toString();
        }

        return str;
    }
}
