package com.quavatro.cyvozo.base.utils.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pools whose idle threads end after a while.
 */
public final class ThreadPoolExecutors {
    private ThreadPoolExecutors() {
    }

    /** A pool of size threads over an unbounded queue; idle threads time out after 30 s. */
    public static ThreadPoolExecutor newThreadPool(int size, ThreadFactory factory) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
