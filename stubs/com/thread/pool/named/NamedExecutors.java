// Stand-in for a named-executor shim (com.thread.pool.named, not served by any registry):
// executors whose threads are named prefix + thread name.
package com.thread.pool.named;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedExecutors {

    private NamedExecutors() {
    }

    public static ScheduledExecutorService newScheduledThreadPool(int corePoolSize, final String prefix) {
        final AtomicInteger count = new AtomicInteger();
        return new ScheduledThreadPoolExecutor(corePoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, (prefix != null ? prefix : "") + "scheduled-thread-" + count.incrementAndGet());
            }
        });
    }
}
