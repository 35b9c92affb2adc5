/*
 * Process-wide one-second tick: the static block starts a self-reposting main-looper Handler
 * runnable when the class loads. Each run delivers the incremented count to a snapshot of the
 * listeners in the next Choreographer frame, and everyNTicks wraps a target so it fires on every
 * nth tick it observes.
 */
package com.quavatro.cyvozo.common.flow;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Ticker {
    private static final AtomicInteger tickCount = new AtomicInteger(0);
    private static final Handler handler = new Handler(Looper.getMainLooper());
    static {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatchTick(tickCount.incrementAndGet());
                // Reposting after dispatch measures each delay from the end of the run, so the
                // period drifts by the run's duration.
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    private static void dispatchTick(final int tick) {
        final List<OnTickListener> snapshot;
        synchronized (listeners) {
            // Copying under the lock lets listeners be added or removed during delivery; a
            // listener removed after the copy can still get this tick.
            snapshot = new ArrayList<OnTickListener>(listeners);
        }
        if (snapshot.isEmpty()) {
            return;
        }

        // dispatchTick runs on the main thread, so this is the main thread's Choreographer and the
        // callbacks run there.
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                for (OnTickListener listener : snapshot) {
                    listener.onTick(tick);
                }
            }
        });
    }

    public interface OnTickListener {
        public void onTick(int tick);
    }

    private static final List<OnTickListener> listeners = new ArrayList<OnTickListener>(10);

    public static void removeOnTickListener(final OnTickListener tickListener) {
        synchronized (listeners) {
            listeners.remove(tickListener);
        }
    }

    public static void addOnTickListener(OnTickListener tickListener) {
        synchronized (listeners) {
            listeners.add(tickListener);
        }
    }

    public static Runnable everyNTicks(final int n, final OnTickListener target) {
        OnTickListener tickListener = new OnTickListener() {
            int count = 0;

            @Override
            public void onTick(int tick) {
                // 计数加一
                count++;
                // With n = 3, the first and second ticks after registration are skipped and the
                // third calls target.onTick(3), so target receives n, not the tick number. n = 0
                // throws ArithmeticException here.
                if (count % n != 0) {
                    // 不够N，忽略
                    return;
                }

                target.onTick(n);
            }
        };
        addOnTickListener(tickListener);

        final OnTickListener finalListener = tickListener;
        return new Runnable() {
            @Override
            public void run() {
                removeOnTickListener(finalListener);
            }
        };
    }

}
