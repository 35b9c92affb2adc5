/*
 * Stand-in for the Huawei HMSAgent SDK (com.huawei.android.hms.agent, not served): its shared
 * background executor. The work is real: each task runs on a pooled daemon thread.
 */
package com.huawei.android.hms.agent.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public enum ThreadUtil {
    INST;

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "hmsagent-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
