/*
 * File helpers for the package. resolveFile turns a path into a File, optionally relative to a
 * directory, and can create it. writeStringToFile writes through resolveFile, and readText reads a
 * file back as text. readText and createFileIfMissing turn failures into null or false, while
 * writeStringToFile rethrows them.
 */
package com.tornerel.tax.link;

import com.tornerel.tax.crypto.StringCipher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class FileUtils {
    static {
        StringCipher.decrypt(new byte[]{}, new byte[]{-4, 73});
    }

    /**
     * A null path gives null, and a real directory makes the path relative to it. A null directory
     * uses the path as given. A non-null directory that is not a directory leaves file null, and
     * null is returned either way. With create true, createFileIfMissing fails on the null and
     * returns false.
     */
    public static synchronized File resolveFile(File directory, String absoluteOrRelativePath, boolean create) {
        File file = null;
        if (absoluteOrRelativePath == null) {
            return null;
        } else if (directory != null && directory.isDirectory()) {
            file = new File(directory, absoluteOrRelativePath);
        } else if (directory == null) {
            file = new File(absoluteOrRelativePath);
        }
        if (create && !createFileIfMissing(file)) {
            return null;
        }
        return file;
    }

    /**
     * Lines are joined with "\n" placed only between them, so "a\nb\n" reads back as "a\nb". The
     * platform default charset is used. Any error gives null, including a file that cannot be
     * opened. In that case the close calls hit null streams and those exceptions are ignored too.
     */
    public static String readText(File file) {
        StringBuilder sb = new StringBuilder();
        FileInputStream fis = null;
        BufferedReader reader = null;
        String separator = "";
        try {
            fis = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fis));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(separator).append(line);
                separator = "\n";
            }
            String text = sb.toString();
            try {
                fis.close();
            } catch (Exception | Error e) {
            }
            try {
                reader.close();
                return text;
            } catch (Exception | Error e2) {
                return text;
            }
        } catch (Exception | Error e3) {
            try {
                fis.close();
            } catch (Exception | Error e4) {
            }
            try {
                reader.close();
                return null;
            } catch (Exception | Error e5) {
                return null;
            }
        } catch (Throwable th) {
            try {
                fis.close();
            } catch (Exception | Error e6) {
            }
            try {
                reader.close();
            } catch (Exception | Error e7) {
            }
            throw th;
        }
    }

    /**
     * True if the file already exists or was just created. False on any failure, including a null
     * file.
     */
    public static boolean createFileIfMissing(File file) {
        try {
            if (file.exists()) {
                return true;
            }
            return file.createNewFile();
        } catch (Exception | Error e) {
            return false;
        }
    }

    /**
     * The bytes use the platform default charset. If resolveFile returns null, the stream
     * constructor throws, and that exception is rethrown to the caller after the ignored close
     * attempt.
     */
    public static void writeStringToFile(String str, File directory, String absoluteOrRelativePath, boolean append) throws IOException {
        byte[] bytes = str.getBytes();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(FileUtils.resolveFile(directory, absoluteOrRelativePath, true), append);
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            try {
                fileOutputStream.close();
            } catch (Exception | Error e) {
            }
        } catch (Exception | Error e2) {
            try {
                fileOutputStream.close();
            } catch (Exception | Error e3) {
            }
            throw e2;
        } catch (Throwable th) {
            try {
                fileOutputStream.close();
            } catch (Exception | Error e4) {
            }
            throw th;
        }
    }
}
