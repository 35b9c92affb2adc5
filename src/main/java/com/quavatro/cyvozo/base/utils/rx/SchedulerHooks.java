/*
 * Replaces RxJava's default computation and io schedulers with schedulers built from the project's
 * executor pools. RxJava accepts only one schedulers hook, so a second install() call throws
 * IllegalStateException.
 */
package com.quavatro.cyvozo.base.utils.rx;

import com.quavatro.cyvozo.base.utils.concurrent.ExecutorPools;

import rx.Scheduler;
import rx.plugins.RxJavaPlugins;
import rx.plugins.RxJavaSchedulersHook;
import rx.schedulers.Schedulers;

/**
 * Rx Scheduler 钩子
 */
public class SchedulerHooks {
    public static void install() {

        RxJavaPlugins.getInstance().registerSchedulersHook(new RxJavaSchedulersHook() {
            @Override
            public Scheduler getComputationScheduler() {
                return Schedulers.from(ExecutorPools.computation.get());
            }

            @Override
            public Scheduler getIOScheduler() {
                return Schedulers.from(ExecutorPools.io.get());
            }
        });
    }
}
