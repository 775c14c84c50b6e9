/*
 * SQLiteOpenHelper for the events database: the caller picks the file name, the schema stays at
 * version 1, and onCreate builds the table from a statement assembled around
 * EventsContract.getTableName(). It has no upgrade or downgrade logic.
 */
package com.tornerel.tax.task.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tornerel.tax.StringCipher;

public class EventsDbHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    public EventsDbHelper(Context appContext, String fileName) {
        // A null CursorFactory gives default cursors; with version 1, onCreate runs only when the
        // file has no version yet.
        super(appContext, fileName, null, DB_VERSION);
    }

    //<editor-fold desc="callbacks">
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs on the first writable or readable open of a new file, inside the helper's creation
        // transaction.
        String createTableStatement = StringCipher.Decryptor.decrypt(new byte[0], new byte[]{59, 79})
                + EventsContract.getTableName()
                + StringCipher.Decryptor.decrypt(new byte[]{75, -30}, new byte[0])
                + StringCipher.Decryptor.decrypt(new byte[0], new byte[]{-53, 65})
                + StringCipher.Decryptor.decrypt(new byte[0], new byte[]{-57, 121})
                + StringCipher.Decryptor.decrypt(new byte[0], new byte[0])
                + StringCipher.Decryptor.decrypt(new byte[0], new byte[0])
                + StringCipher.Decryptor.decrypt(new byte[0], new byte[0])
                + StringCipher.Decryptor.decrypt(new byte[0], new byte[0])
                + StringCipher.Decryptor.decrypt(new byte[0], new byte[0])
                + StringCipher.Decryptor.decrypt(new byte[0], new byte[]{-112, -89});
        db.execSQL(createTableStatement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase ignoredDb, int ignoredOldVersion, int ignoredNewVersion) { }

    /**
     * An empty override stops the base class from throwing when it finds a newer stored version.
     */
    @Override
    public void onDowngrade(SQLiteDatabase ignoredDb, int ignoredOldVersion, int ignoredNewVersion) { }
    //</editor-fold>
}
