// Stand-in for a Booster-style executor shim (com.c.a.a, not served by any registry; its public
// name is not known, so it keeps the name the code uses): executors whose threads are named
// prefix + thread name, and whose idle threads end after a while.
package com.c.a.a;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class g {

    private static final long KEEP_ALIVE_SECONDS = 60L;

    private g() {
    }

    /** A single-thread scheduled executor. */
    public static ScheduledExecutorService a(String prefix) {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, factory(null, prefix));
        executor.setKeepAliveTime(KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /** A single-thread executor. */
    public static ExecutorService b(String prefix) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory(null, prefix));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /** A cached thread pool. */
    public static ExecutorService c(String prefix) {
        return c(null, prefix);
    }

    /** A cached thread pool whose threads come from threadFactory. */
    public static ExecutorService c(ThreadFactory threadFactory, String prefix) {
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), factory(threadFactory, prefix));
    }

    private static ThreadFactory factory(final ThreadFactory base, final String prefix) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = base != null ? base.newThread(r) : new Thread(r, "pool-thread-" + count.incrementAndGet());
                return i.a(thread, prefix);
            }
        };
    }
}
