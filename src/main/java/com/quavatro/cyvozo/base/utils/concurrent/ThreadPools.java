package com.quavatro.cyvozo.base.utils.concurrent;

import com.quavatro.cyvozo.base.utils.guava.Supplier;

import java.util.concurrent.ExecutorService;

/**
 * The IO pool of {@link ExecutorPools} (a ThreadPoolExecutor).
 */
public final class ThreadPools {
    public static final Supplier<ExecutorService> IO_THREAD_POOL = ExecutorPools.io;

    private ThreadPools() {
    }
}
