/*
 * Creates two shared Handlers at class load: one on the main looper for UI work, and one on a
 * dedicated HandlerThread for delayed background work. The worker thread is started and never
 * quit, so it lasts for the life of the process.
 */
package com.tornerel.tax.link;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tornerel.tax.crypto.StringCipher;

public class ThreadUtils {

    public static final Handler mainHandler;
    public static final Handler workerHandler;

    static {
        mainHandler = new Handler(Looper.getMainLooper());

        HandlerThread workerThread = new HandlerThread(StringCipher.decrypt(new byte[]{}, new byte[]{})) ;
        workerThread.start();
        // getLooper waits until the started thread has created its looper, which is why start must
        // come first.
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * 切换到主线程执行
     */
    public static void postToMain(Runnable task) {
        if (mainHandler != null) {
            mainHandler.post(task);
        }
    }

    /**
     * 主线程延迟执行
     */
    public static void postToMainDelayed(Runnable task, long delay) {
        if (mainHandler != null) {
            mainHandler.postDelayed(task, delay);
        }
    }

    /**
     * 子线程延迟执行
     */
    public static void postToWorkerDelayed(Runnable task, long delay) {
        if (workerHandler != null) {
            workerHandler.postDelayed(task, delay);
        }
    }
}
