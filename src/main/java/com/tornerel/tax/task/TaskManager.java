/*
 * Holds the state that tasks such as StoreTask share: a log tag, a bounded thread pool, the
 * EventStore and an atomic counter. EventRow carries the rowId that EventStore.deleteSessions
 * deletes by.
 */
package com.tornerel.tax.task;

import android.util.Log;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.task.db.EventStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskManager {

    public static class EventRow {
        public int rowId;
        public String payload;

        public EventRow() {}
    }

    public static class EventRecord {
        public String name;
        public String value;
        public long timestamp;

        public EventRecord() {}
    }

    public final String tag;
    public ExecutorService executor;
    public EventStore store;
    /**
     * Incremented by each StoreTask after its insert, so it counts stored sessions across all pool
     * threads.
     */
    public AtomicInteger counter = new AtomicInteger();

    /**
     * Runs 4 core threads and adds threads up to 8 only once the 200-slot queue is full; the extra
     * threads stop after 30 idle seconds.
     */
    public TaskManager() {
        tag = StringCipher.decode(new byte[]{}, new byte[]{});

        // Create executor
        executor = new ThreadPoolExecutor(4, 8, 30, TimeUnit.SECONDS, new LinkedBlockingDeque(200), new RejectedExecutionHandler() {
            // A rejected task is only logged and dropped, so its message is never stored.
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

                // Log
                Log.e(tag, StringCipher.Decryptor.decrypt(new byte[0], new byte[0]));
            }
        });

        store = new EventStore();
    }
}
