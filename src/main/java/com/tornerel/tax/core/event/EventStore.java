/*
 * Keeps events in two places: a JSON event is stamped with the current time and queued on the
 * reporter's TaskManager, and typed records live in an SQLite table behind the database
 * TaskManager. Inserts and event stores go through each TaskManager's executor, so they finish
 * after the call returns, while deletes and queries run on the calling thread inside a lock on
 * that TaskManager. Loading records by type also prunes old rows, so each load shrinks the table.
 * The constructor only records a first-launch time and leaves the instance fields at their
 * defaults, so callers assign database and reporter; while either is null, the methods that use it
 * do nothing or return an empty list.
 */
package com.tornerel.tax.core.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.device.PrefsCache;
import com.tornerel.tax.deviceinfo.ComponentProvider;
import com.tornerel.tax.core.task.InsertTask;
import com.tornerel.tax.task.StoreTask;
import com.tornerel.tax.task.TaskManager;
import com.tornerel.tax.core.task.storage.EventTable;
import com.tornerel.tax.upload.EventUploader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventStore {
    public static final String keyName = StringCipher.Decryptor.decrypt(new byte[0], new byte[]{-46, -22});
    public Context context;
    public int count;
    /**
     * Owns the EventTable and an executor, and is also the lock that deleteRecords and loadRecords
     * hold while touching the table.
     */
    public TaskManager database;
    public boolean enabled;
    public String name;
    public EventUploader reporter;
    public String sessionId;
    public ComponentProvider config;
    public String version;
    public String appId;
    public String deviceId;
    public String userId;

    /**
     * PrefsCache must be initialised with the context before saveFirstLaunchTime reads from it;
     * the context is not kept in the context field.
     */
    public EventStore(Context context) {
        PrefsCache.getInstance().init(context);
        saveFirstLaunchTime();
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public ComponentProvider getConfig() {
        return this.config;
    }

    public int getCount() {
        return this.count;
    }

    public String getName() {
        return this.name;
    }

    public String getVersion() {
        return this.version;
    }

    // Stores the current time once, if nothing was stored yet.
    public final void saveFirstLaunchTime() {
        // Writes only when getLong returns 0, so later constructions keep the first timestamp
        // instead of overwriting it.
        if (PrefsCache.getInstance().getLong(StringCipher.Decryptor.decrypt(new byte[0], new byte[0])) == 0) {
            PrefsCache prefs = PrefsCache.getInstance();
            String key = StringCipher.Decryptor.decrypt(new byte[0], new byte[0]);
            long now = System.currentTimeMillis();
            try {
                SharedPreferences.Editor editor = prefs.getPreferences().edit();
                editor.putLong(key, now);
                // commit writes on the calling thread; a failure is only printed, and because the
                // value then stays unset, the next construction tries again.
                editor.commit();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    public void reportEvent(JSONObject eventJson) {
        if (this.reporter != null) {
            try {
                long now = System.currentTimeMillis();
                eventJson.put(StringCipher.Decryptor.decrypt(new byte[]{-92, -5}, new byte[]{-48, -120}), now);
                // The second field holds the same instant in microseconds: now = 1,700 ms gives
                // 1,700,000.
                eventJson.put(StringCipher.Decryptor.decrypt(new byte[]{98, 72}, new byte[]{23, 59}), now * 1000);
            } catch (JSONException e) {
                // A failed put is only printed, and the event is still queued without the fields
                // that were not added.
                e.printStackTrace();
            }
            EventUploader reporter = this.reporter;
            String event = eventJson.toString();
            TaskManager taskManager = reporter.taskManager;
            if (!TextUtils.isEmpty(event)) {
                // StoreTask runs on the uploader's TaskManager executor, so the event is stored
                // after this method has returned.
                taskManager.executor.execute(new StoreTask(taskManager, event));
            }
        }
    }

    /**
     * Deletes rows matching the table's where clause, with beforeTime (a millisecond value as
     * text) as its only argument; it runs on the caller's thread under the TaskManager lock, so it
     * cannot interleave with the query in loadRecords.
     */
    public void deleteRecords(String beforeTime) {
        TaskManager database = this.database;
        if (database != null) {
            synchronized (database) {
                EventTable table = database.table;
                SQLiteDatabase readableDatabase = table.dbHelper.getReadableDatabase();
                readableDatabase.delete(table.tableName, StringCipher.Decryptor.decrypt(new byte[0], new byte[]{-2, 64}), new String[]{beforeTime});
            }
        }
    }

    public void saveRecord(String type, String data) {
        TaskManager database = this.database;
        if (database != null) {
            // TextUtils.isEmpty is true for null and for "", so either one in type or data drops
            // the record silently.
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(data)) {
                // The insert is queued, so a loadRecords called right afterwards is not guaranteed
                // to see this row.
                database.executor.execute(new InsertTask(database, type, data));
            }
        }
    }

    public List<TaskManager.EventRecord> loadRecords(String type) {
        List<TaskManager.EventRecord> records;
        TaskManager database = this.database;
        if (database != null) {
            synchronized (database) {
                EventTable table = database.table;
                records = new ArrayList<>();
                SQLiteDatabase readableDatabase = table.dbHelper.getReadableDatabase();
                Cursor cursor = null;
                try {
                    // Selects all columns of the rows whose where clause matches type, with no
                    // ordering given.
                    cursor = readableDatabase.query(table.tableName, null,
                            StringCipher.Decryptor.decrypt(new byte[0], new byte[]{40, -37}), new String[]{type},
                            null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            TaskManager.EventRecord record = new TaskManager.EventRecord();
                            cursor.getInt(cursor.getColumnIndex(StringCipher.Decryptor.decrypt(new byte[0], new byte[]{-19, 45})));
                            record.type = cursor.getString(cursor.getColumnIndex(StringCipher.Decryptor.decrypt(new byte[0], new byte[]{72, -31})));
                            record.data = cursor.getString(cursor.getColumnIndex(StringCipher.Decryptor.decrypt(new byte[0], new byte[]{79, 44})));
                            record.time = cursor.getLong(cursor.getColumnIndex(StringCipher.Decryptor.decrypt(new byte[0], new byte[]{-104, -32})));
                            records.add(record);
                        }
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Drop records older than one day.
            deleteRecords(String.valueOf(System.currentTimeMillis() - 86400000));
        } else {
            // Without a database, the caller gets an empty list rather than null.
            records = new ArrayList<>();
        }
        return records;
    }
}
