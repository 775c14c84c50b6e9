/*
 * Starts an AsyncTask on the shared AsyncTask thread pool, making sure execution begins on the
 * main thread; a call made from any other thread is posted to a main-looper Handler and started
 * there later.
 */
package com.tornerel.tax.j.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.tornerel.tax.crypto.StringCipher;
import com.tornerel.tax.link.Preconditions;
import com.tornerel.tax.log.LogUtil;

import java.util.concurrent.Executor;

public class TaskExecutor {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    @SuppressWarnings({"unchecked", "varargs"})
    public static <P> void executeTask(final AsyncTask<P, ?, ?> task, final P... args) {
        Preconditions.requireNotNull(task, StringCipher.decrypt(new byte[]{}, new byte[]{}));
        // Comparing loopers detects whether the caller is already on the main thread, where
        // AsyncTask execution must start.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            task.executeOnExecutor(executor, args);
        } else {
            LogUtil.v(StringCipher.decrypt(new byte[]{}, new byte[]{-114, 74}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{-119, -94}));
            // Once posted, the caller returns before the task starts, and any exception from
            // executeOnExecutor is raised on the main thread, not in the caller.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    task.executeOnExecutor(executor, args);
                }
            });
        }
    }
}
