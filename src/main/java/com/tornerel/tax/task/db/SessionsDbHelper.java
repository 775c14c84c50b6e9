/*
 * SQLiteOpenHelper for the sessions database, built like EventsDbHelper: the caller picks the file
 * name, the schema is version 1, onCreate creates one table named by SessionsContract, and there
 * is no migration logic. Its own static getTableName decodes a separate value that onCreate does
 * not use.
 */
package com.tornerel.tax.task.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tornerel.tax.StringCipher;

public class SessionsDbHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    public static String getTableName() {
        return StringCipher.Decryptor.decrypt(new byte[0], new byte[0]);
    }

    public SessionsDbHelper(Context appContext, String fileName) {
        super(appContext, fileName, null, DB_VERSION);
    }

    //<editor-fold desc="callbacks">
    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTableStatement = StringCipher.Decryptor.decrypt(new byte[0], new byte[0])
                + SessionsContract.getTableName()
                + StringCipher.Decryptor.decrypt(new byte[]{84, 15}, new byte[0])
                + StringCipher.Decryptor.decrypt(new byte[0], new byte[0])
                + StringCipher.Decryptor.decrypt(new byte[0], new byte[]{-44, 62})
                + StringCipher.Decryptor.decrypt(new byte[0], new byte[0])
                + StringCipher.Decryptor.decrypt(new byte[0], new byte[0]);
        // If this throws, the creation transaction rolls back and the version stays unset, so
        // onCreate runs again on the next open.
        db.execSQL(createTableStatement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase ignoredDb, int ignoredOldVersion, int ignoredNewVersion) {
    }

    /**
     * An empty override keeps the base class from throwing on a downgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase ignoredDb, int ignoredOldVersion, int ignoredNewVersion) {
    }
    //</editor-fold>
}
