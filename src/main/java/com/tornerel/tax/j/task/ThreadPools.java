/*
 * Lazily creates two shared ThreadPoolExecutors, one for CPU work and one for network work, both
 * sized from the processor count. Each getter is synchronized on the class, so concurrent first
 * calls still create a single pool, and later calls return the same instance.
 */
package com.tornerel.tax.j.task;

import com.tornerel.tax.crypto.StringCipher;
import com.tornerel.tax.log.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    /**
     * With 4 processors, the core size is 5 and the maximum size is 13.
     */
    public static final int MAX_POOL_SIZE = 3 * CPU_COUNT + 1;

    public static ExecutorService cpuExecutor = null;
    public static ExecutorService networkExecutor = null;
    public static ExecutorService backgroundExecutor = null;

    public static synchronized ExecutorService getCpuExecutor() {
        if (cpuExecutor == null) {
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{-38, 28}) + CORE_POOL_SIZE
                    + StringCipher.decrypt(new byte[]{-84}, new byte[]{-106, 52}) + MAX_POOL_SIZE);
            // A ThreadPoolExecutor adds threads beyond the core size only when its queue is full,
            // and an unbounded LinkedBlockingQueue never fills. At most CORE_POOL_SIZE threads
            // therefore run, and extra tasks wait in the queue.
            cpuExecutor = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAX_POOL_SIZE,
                    30,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>()
            );
        }
        return cpuExecutor;
    }

    public static synchronized ExecutorService getNetworkExecutor() {
        if (networkExecutor == null) {
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{-54, 50}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{}) + CORE_POOL_SIZE
                    + StringCipher.decrypt(new byte[]{-85}, new byte[]{-111, 80}) + MAX_POOL_SIZE);
            // The network pool differs from the CPU pool only in its 60-second keep-alive.
            networkExecutor = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAX_POOL_SIZE,
                    60,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>()
            );
        }
        return networkExecutor;
    }
}
