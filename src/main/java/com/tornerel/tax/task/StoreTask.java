/*
 * Runnable that inserts one message into the session table of the owning TaskManager's EventStore,
 * logging before the insert and logging the shared counter after it.
 */
package com.tornerel.tax.task;

import android.util.Log;

import com.tornerel.tax.StringCipher;

public class StoreTask implements Runnable {

    public final TaskManager manager;
    public final String message;

    public StoreTask(TaskManager manager, String message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void run() {
        // Any Error or Exception is printed and swallowed, so it does not leave the pool thread;
        // the counter only advances once insertSession returns without throwing.
        try {

            // Log before insertion
            Log.d(manager.tag, StringCipher.Decryptor.decrypt(new byte[0], new byte[]{115, 89}) + message);

            // Store to DB
            manager.store.insertSession(message);

            // Log
            Log.d(manager.tag, StringCipher.Decryptor.decrypt(new byte[0], new byte[]{-41, -104}) + manager.counter.incrementAndGet());
        }
        catch (Error | Exception ex) {

            // Log stacktrace
            ex.printStackTrace();
        }
    }
}
