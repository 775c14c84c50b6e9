/*
 * Writes session reports and events into two SQLite tables through separate open helpers, and
 * deletes sessions by row id. The constructor assigns none of the helper or table-name fields, so
 * they must be set before any insert or delete runs.
 */
package com.tornerel.tax.task.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.task.TaskManager;

import java.util.List;

public class EventStore {

    public SessionsDbHelper sessionDb;
    public EventsDbHelper eventDb;

    public String sessionTable;
    public String eventTable;

    public EventStore() {
        StringCipher.decode(new byte[]{}, new byte[]{});
    }

    //<editor-fold desc="Stmts">
    public long insertSession(String jsonSessionReport) {
        // Stores the whole report string in one column and returns the new row id, or -1 when
        // SQLite reports a failed insert.
        SQLiteDatabase db = sessionDb.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(StringCipher.Decryptor.decrypt(new byte[0], new byte[]{10, 98}), jsonSessionReport);

        return db.insert(sessionTable, null, values);
    }

    /**
     * Builds a where clause and passes the row ids as selection arguments instead of joining them
     * into the SQL text, then returns how many rows were deleted.
     */
    public int deleteSessions(List<TaskManager.EventRow> sessions) {
        SQLiteDatabase db = sessionDb.getWritableDatabase();

        int rows = sessions.size();
        StringBuilder builder = new StringBuilder()
                .append(StringCipher.Decryptor.decrypt(new byte[0], new byte[0]));

        // One entry per row, joined together
        StringBuilder idList = new StringBuilder(rows * 2 - 1)
                .append(StringCipher.Decryptor.decrypt(new byte[]{26}, new byte[0]));
        // One entry for the first row plus one per further row keeps the entry count equal to
        // rowIds.length; three sessions add two entries here.
        for (int i = 1; i < rows; ++i) {
            idList.append(StringCipher.Decryptor.decrypt(new byte[]{-107, 2}, new byte[]{-71, 61}));
        }

        builder.append(idList.toString())
                .append(StringCipher.Decryptor.decrypt(new byte[]{-67}, new byte[]{-108, -13}));

        String stmt = builder.toString();
        String[] rowIds = new String[rows];

        // Arguments follow list order, so the i-th id binds to the i-th entry.
        for (int i = 0; i < rows; ++i) {
            rowIds[i] = String.valueOf(sessions.get(i).rowId);
        }

        return db.delete(sessionTable, stmt, rowIds);
    }

    public long insertEvent(String name, String value) {
        SQLiteDatabase db = eventDb.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(StringCipher.Decryptor.decrypt(new byte[0], new byte[0]), name);
        // The time column gets wall-clock milliseconds taken at insert time, not a value from the
        // caller.
        values.put(StringCipher.Decryptor.decrypt(new byte[0], new byte[]{0, 38}), Long.valueOf(System.currentTimeMillis()));
        values.put(StringCipher.Decryptor.decrypt(new byte[0], new byte[0]), value);

        return db.insert(eventTable, null, values);
    }
    //</editor-fold>
}
