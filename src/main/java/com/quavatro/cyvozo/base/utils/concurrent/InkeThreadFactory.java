/*
 * Makes threads for pools. Each thread is named with the prefix plus a counter that starts at 1
 * and is shared by one factory's threads, e.g. "inke-io-1", "inke-io-2". The priority and daemon
 * flag are fixed at construction.
 */
package com.quavatro.cyvozo.base.utils.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads named prefix + number, with the given priority (java.lang.Thread priority, clamped to 1..10).
 */
public class InkeThreadFactory implements ThreadFactory {
    private final String prefix;
    private final int priority;
    private final boolean daemon;
    private final AtomicInteger count = new AtomicInteger();

    public InkeThreadFactory(String prefix, int priority, boolean daemon) {
        this.prefix = prefix;
        // Clamped because setPriority throws outside MIN_PRIORITY..MAX_PRIORITY; e.g. 0 becomes 1
        // and 12 becomes 10.
        this.priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
        this.daemon = daemon;
    }

    public InkeThreadFactory(String prefix) {
        this(prefix, Thread.NORM_PRIORITY, false);
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, prefix + count.incrementAndGet());
        thread.setPriority(priority);
        thread.setDaemon(daemon);
        return thread;
    }
}
