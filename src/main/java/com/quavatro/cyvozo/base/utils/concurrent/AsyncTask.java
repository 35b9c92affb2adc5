/*
 * Runs doInBackground once on an executor and hands the result to the main thread through a shared
 * Handler. Three flags coordinate the run. started lets executeOnExecutor succeed only once.
 * cancelled sends finish to onCancelled and stops progress posts. invoked makes sure finish is
 * posted once, whether the Callable runs or the FutureTask completes without ever calling it.
 * executeOnExecutor sets future, and cancel and get read it.
 */
package com.quavatro.cyvozo.base.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Background task in the manner of android.os.AsyncTask, run on the app's IO pool: onPreExecute on the caller's
 * thread, doInBackground on a pool thread, then onPostExecute (or onCancelled) and onProgressUpdate on the main
 * thread. A task runs once.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    /**
     * Built on the main looper, so posts from any pool thread run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final AtomicBoolean started = new AtomicBoolean();
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean invoked = new AtomicBoolean();
    private volatile FutureTask<Result> future;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(ExecutorPools.io.get(), params);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("the task has already been executed");
        }
        onPreExecute();
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                // If done() already claimed invoked because the future was cancelled before a pool
                // thread reached it, nothing runs and finish is not posted a second time.
                if (!invoked.compareAndSet(false, true)) {
                    return null;
                }
                Result result = null;
                try {
                    if (!cancelled.get()) {
                        result = doInBackground(params);
                    }
                } finally {
                    // In finally, so the main-thread callback is posted with a null result even
                    // when doInBackground throws.
                    finish(result);
                }
                return result;
            }
        }) {
            @Override
            protected void done() {
                // Covers a future cancelled before call() ran: finish(null) is posted so
                // onCancelled still fires exactly once.
                if (invoked.compareAndSet(false, true)) {
                    finish(null);
                }
            }
        };
        executor.execute(future);
        return this;
    }

    private void finish(final Result result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled.get()) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
            }
        });
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (cancelled.get()) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        FutureTask<Result> f = future;
        // Returns true when the task was never executed, since there is nothing to stop. The flag
        // is set either way, so a later execute skips doInBackground and ends in onCancelled.
        return f == null || f.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /** Waits for the result; throws CancellationException for a cancelled task. */
    public final Result get() throws Exception {
        FutureTask<Result> f = future;
        if (f == null) {
            throw new IllegalStateException("not executed");
        }
        // Checked before waiting, so a cancelled task throws at once even if the background work
        // finished with a result.
        if (cancelled.get()) {
            throw new CancellationException();
        }
        return f.get();
    }
}
