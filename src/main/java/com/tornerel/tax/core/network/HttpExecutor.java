/*
 * Starts POST requests in the background: post wraps its arguments in a UrlRequest inside a
 * NetworkTask and hands an HttpTask for it to the pool held in ThreadPools, creating that pool on
 * the first call.
 */
package com.tornerel.tax.core.network;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.j.task.ThreadPools;
import com.tornerel.tax.log.LogUtil;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpExecutor {
    static {
        StringCipher.Decryptor.decrypt(new byte[0], new byte[0]);
    }

    /**
     * Has no methods, but UrlRequest casts it to ListenerAdapter, so any callback passed to post
     * must be a ListenerAdapter whose listener is an EventUploader.ResultListener.
     */
    public interface Callback {
    }

    /**
     * Static and synchronized, so two threads making the first call cannot both create the pool;
     * it returns as soon as the task is queued.
     */
    public static synchronized void post(String url, Map<String, String> headers, byte[] body, int timeout, HttpExecutor.Callback callback) {
        NetworkTask.Request.Method type = NetworkTask.Request.Method.POST;
        NetworkTask task = new NetworkTask();
        task.request = new UrlRequest(type, url, body, headers, timeout, callback);
        // Create the shared executor on first use.
        if (ThreadPools.backgroundExecutor == null) {
            LogUtil.d(StringCipher.Decryptor.decrypt(new byte[0], new byte[0]),
                    StringCipher.Decryptor.decrypt(new byte[0], new byte[]{-1, 13}) + ThreadPools.CORE_POOL_SIZE + StringCipher.Decryptor.decrypt(new byte[]{-25}, new byte[]{-35, 90}) + ThreadPools.MAX_POOL_SIZE);
            // Idle threads above the core size stop after 60 seconds; because the queue is
            // unbounded, extra tasks wait in it once the core threads are busy.
            ThreadPools.backgroundExecutor = new ThreadPoolExecutor(ThreadPools.CORE_POOL_SIZE, ThreadPools.MAX_POOL_SIZE, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
        }
        ThreadPools.backgroundExecutor.execute(new HttpTask(task));
    }
}
