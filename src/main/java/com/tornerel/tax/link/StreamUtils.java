/*
 * Reads a whole InputStream into a String in the given charset, returning null on any error.
 */
package com.tornerel.tax.link;

import com.tornerel.tax.crypto.StringCipher;
import com.tornerel.tax.log.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Stream Utils
 */
public class StreamUtils {

    public static final String TAG = StringCipher.decrypt(new byte[]{}, new byte[]{});

    /**
     * Lines are joined with '\n' only between them, so line endings are normalized and a trailing
     * newline is dropped: "a\r\nb\n" becomes "a\nb". The reader is closed in finally on success as
     * well, which also closes the caller's stream.
     */
    public static String readStream(InputStream inputStream, Charset charset) {
        Reader reader = null;
        try {
            reader = new InputStreamReader(inputStream, charset);
            StringBuilder result = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(reader);
            String line = bufferedReader.readLine();
            while (line != null) {
                result.append(line);
                line = bufferedReader.readLine();
                if (line != null) {
                    result.append('\n');
                }
            }
            return result.toString();
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return null;
    }

}
