/*
 * Tells Fresco which thread pools run each kind of pipeline work, reusing the app's shared pools.
 * Disk reads, disk writes, background tasks and thumbnail work go to the IO pool. Decoding goes to
 * the decode pool, and lightweight tasks go to an executor created here.
 */
package com.quavatro.cyvozo.fresco;

import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.quavatro.cyvozo.base.utils.concurrent.ExecutorFactory;
import com.quavatro.cyvozo.base.utils.concurrent.ExecutorPools;
import com.quavatro.cyvozo.base.utils.concurrent.InkeThreadFactory;

import java.util.concurrent.Executor;

class FrescoExecutorSupplier implements ExecutorSupplier {

    private final Executor ioExecutor;
    private final Executor decodeExecutor;
    private final Executor backgroundExecutor;
    private final Executor lightweightExecutor;

    {
        ioExecutor = ExecutorPools.IO_POOL.get();
        decodeExecutor = ExecutorPools.DECODE_POOL.get();
        backgroundExecutor = ExecutorPools.IO_POOL.get();
        // The lightweight executor is built once per supplier instance, while the other three
        // fields reuse pools obtained from ExecutorPools.
        lightweightExecutor = ExecutorFactory.create(1, new InkeThreadFactory("Fresco-Light-Work", 10, false));
    }

    @Override
    public Executor forLocalStorageRead() {
        return ioExecutor;
    }

    @Override
    public Executor forLocalStorageWrite() {
        return ioExecutor;
    }

    @Override
    public Executor forDecode() {
        return decodeExecutor;
    }

    @Override
    public Executor forBackgroundTasks() {
        return backgroundExecutor;
    }

    @Override
    public Executor forLightweightBackgroundTasks() {
        return lightweightExecutor;
    }

    /**
     * This method is not marked as an override; it sends thumbnail work to the same IO pool as
     * disk access.
     */
    public Executor forThumbnailProducer() {
        return ioExecutor;
    }
}
