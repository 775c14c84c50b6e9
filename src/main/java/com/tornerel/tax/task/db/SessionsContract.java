package com.tornerel.tax.task.db;

import android.provider.BaseColumns;

import com.tornerel.tax.StringCipher;

public class SessionsContract implements BaseColumns {

    // Decoded when the class loads; the result is not kept
    static {
        StringCipher.Decryptor.decrypt(new byte[0], new byte[0]);
    }

    public static String getTableName() {
        return StringCipher.Decryptor.decrypt(new byte[0], new byte[]{32, 118});
    }
}
