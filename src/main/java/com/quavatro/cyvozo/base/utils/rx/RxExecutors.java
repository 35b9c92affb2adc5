/*
 * Two Executors backed by RxJava's io and computation schedulers. Each call creates a fresh Worker
 * from the matching scheduler, schedules one action on it and returns the Subscription, which can
 * cancel that action. The Runnable overloads wrap their argument with RxActions.fromRunnable and
 * delegate to the Action0 versions. Once SchedulerHooks.install has run, these schedulers are
 * backed by the project's executor pools.
 */
package com.quavatro.cyvozo.base.utils.rx;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public enum RxExecutors implements Executor {
    Io {
        @Override
        Scheduler.Worker createWorker() {
            return Schedulers.io().createWorker();
        }
    },

    Computation {
        @Override
        Scheduler.Worker createWorker() {
            return Schedulers.computation().createWorker();
        }
    };

    abstract Scheduler.Worker createWorker();

    /**
     * Every submission gets its own worker, so two consecutive submits carry no ordering guarantee
     * relative to each other.
     */
    public Subscription submit(final Action0 action) {
        return createWorker().schedule(action);
    }

    public Subscription submit(final Runnable action) {
        return submit(RxActions.fromRunnable(action));
    }

    public Subscription delay(final Action0 action, final int delayTime, final TimeUnit delayUnit) {
        return createWorker().schedule(action, delayTime, delayUnit);
    }

    public Subscription delay(final Runnable action, final int delayTime, final TimeUnit delayUnit) {
        return delay(RxActions.fromRunnable(action), delayTime, delayUnit);
    }

    /**
     * Both delays use delayUnit; for example (a, 1, 5, SECONDS) first runs after 1 s and then
     * every 5 s until the Subscription is unsubscribed.
     */
    public Subscription schedulePeriodically(final Action0 action, final int initialDelay, final int delayTime, final TimeUnit delayUnit) {
        return createWorker().schedulePeriodically(action, initialDelay, delayTime, delayUnit);
    }

    public Subscription schedulePeriodically(final Runnable action, final int initialDelay, final int delayTime, final TimeUnit delayUnit) {
        return schedulePeriodically(RxActions.fromRunnable(action), initialDelay, delayTime, delayUnit);
    }

    /**
     * The Subscription is discarded, so work started through execute can't be cancelled.
     */
    @Override
    public void execute(final Runnable command) {
        submit(RxActions.fromRunnable(command));
    }
}
