package com.quavatro.cyvozo.base.utils.concurrent;

import android.os.Looper;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared thread pools, created on first use: an IO pool (grows as needed, idle threads end after
 * 60 s), a computation pool (one thread per CPU) and a decode pool (two threads). The other names are the same
 * pools under the names their users know them by.
 */
public final class ExecutorPools {
    private static final int CPUS = Math.max(2, Runtime.getRuntime().availableProcessors());

    public static final Supplier<ExecutorService> io = Suppliers.memoize(new Supplier<ExecutorService>() {
        @Override
        public ExecutorService get() {
            return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), new InkeThreadFactory("inke-io-", Thread.NORM_PRIORITY, true));
        }
    });

    public static final Supplier<ExecutorService> computation = Suppliers.memoize(new Supplier<ExecutorService>() {
        @Override
        public ExecutorService get() {
            return ThreadPoolExecutors.newThreadPool(CPUS, new InkeThreadFactory("inke-computation-", Thread.NORM_PRIORITY, true));
        }
    });

    public static final Supplier<ExecutorService> DECODE_POOL = Suppliers.memoize(new Supplier<ExecutorService>() {
        @Override
        public ExecutorService get() {
            return ThreadPoolExecutors.newThreadPool(2, new InkeThreadFactory("inke-decode-", Thread.NORM_PRIORITY - 1, true));
        }
    });

    public static final Supplier<ExecutorService> IO_POOL = io;
    public static final Supplier<ExecutorService> IO = io;
    public static final Supplier<ExecutorService> DECODE = DECODE_POOL;
    public static final Supplier<ExecutorService> executor = io;
    public static final Supplier<ExecutorService> executorSupplier = io;
    public static final Supplier<ExecutorService> pool = io;
    public static final Supplier<ExecutorService> background = io;
    public static final Supplier<ExecutorService> DEFAULT = io;
    public static final Supplier<ExecutorService> SUBSCRIBER = io;
    public static final Supplier<ExecutorService> SUBSCRIBER_EXECUTOR = io;
    /** Pool that event delivery off the posting thread runs on. */
    public static final Supplier<ExecutorService> mainSupplier = io;

    private ExecutorPools() {
    }

    /** Creates the pools ahead of first use. */
    public static void init() {
        io.get();
        computation.get();
    }

    /** Gets the calling (background) thread ready for pool work: it runs at background priority. */
    public static void prepare() {
        ensureNotMainThread();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    }

    public static void ensureNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("must not run on the main thread");
        }
    }
}
