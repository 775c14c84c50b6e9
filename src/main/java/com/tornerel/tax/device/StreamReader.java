package com.tornerel.tax.device;

import com.tornerel.tax.StringCipher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class StreamReader {
    static {
        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
    }

    // Reads all lines of the stream and joins them without line breaks; null on failure
    public static String readStreamAsString(InputStream inputStream, Charset charset) {
        Reader reader = null;
        try {
            reader = new InputStreamReader(inputStream, charset);
            StringBuilder sb = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(reader);
            for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception | Error e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
