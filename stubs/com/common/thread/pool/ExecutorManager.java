// Stand-in for a thread-pool shim (com.common.thread.pool, not served by any registry): a cached
// thread pool whose threads are named prefix + thread name and end after a minute idle.
package com.common.thread.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ExecutorManager {

    private ExecutorManager() {
    }

    public static ExecutorService create(final String prefix) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, (prefix != null ? prefix : "") + "pool-thread-" + count.incrementAndGet());
                    }
                });
    }
}
