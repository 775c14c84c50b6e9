/*
 * Supplies the event table name that EventsDbHelper uses when it creates its table; getTableName
 * decodes the name again on every call instead of keeping it in a field.
 */
package com.tornerel.tax.task.db;

import android.provider.BaseColumns;

import com.tornerel.tax.StringCipher;

public class EventsContract implements BaseColumns {

    // Decoded when the class loads; the results are not kept
    static {
        StringCipher.Decryptor.decrypt(new byte[0], new byte[0]);
        StringCipher.Decryptor.decrypt(new byte[0], new byte[]{67, 126});
        StringCipher.Decryptor.decrypt(new byte[0], new byte[0]);
    }

    public static String getTableName() {
        return StringCipher.Decryptor.decrypt(new byte[0], new byte[]{19, 60});
    }

}
