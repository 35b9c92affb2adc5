/*
 * create passes size and factory to ThreadPoolExecutors.newThreadPool, so executors made here
 * follow that method's queue and idle-timeout rules.
 */
package com.quavatro.cyvozo.base.utils.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Creates fixed-size executors (see {@link ThreadPoolExecutors}).
 */
public final class ExecutorFactory {
    private ExecutorFactory() {
    }

    public static ExecutorService create(int size, ThreadFactory factory) {
        return ThreadPoolExecutors.newThreadPool(size, factory);
    }
}
