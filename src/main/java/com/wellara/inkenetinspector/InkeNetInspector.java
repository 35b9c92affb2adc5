/*
 * Drives a native network-inspection library. The constructor creates a native handle, and public
 * methods start CPU-frequency sampling on its own thread, queue ping tasks on a cached pool, or
 * call native download and NIC-monitor functions directly. Native code calls back into
 * driveNICSpeedMonitor and obtainNICSpeed to sample device traffic through TrafficSpeedMonitor,
 * and into transferTrackingData to forward key/value pairs. Failures from background work reach
 * the weakly held listener through the same pool. quit() gathers the native result string,
 * releases the handle or defers that by the nativeUsers count, and shuts the pool down, after
 * which pings are refused.
 */
package com.wellara.inkenetinspector;

import android.os.Process;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.didiglobal.booster.instrument.ShadowThread;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class InkeNetInspector {
    /**
     * Weak references: callbacks stop once the caller drops its own references to the listener or
     * context.
     */
    protected WeakReference<NetInspectorListener> listenerRef = null;
    protected WeakReference<Object>               contextRef  = null;
    /**
     * 0:OK,
     * 1:Error,
     * 2:LibraryDisabled,
     * 3:InstanceReferenceInvalid,
     * 4:MaxValue,
     */
    public enum InkeInspectorCode {OK, Error, LibraryDisabled, InstanceReferenceInvalid, MaxValue}
    /**
     * 0:CpuFreq,
     * 1:Ping,
     * 2:TraceRoute,
     * 3:HttpUpload,
     * 4:HttpDownload,
     * 5:NICSpeed,
     * 6:MetricBandwidth,
     * 7:MaxValue,
     */
    public enum InkeInspectorType {CpuFreq,Ping,TraceRoute,HttpUpload,HttpDownload,NICSpeed, MetricBandwidth, MaxValue}

    /**
     * Zero means no usable handle, either before creation succeeds or after quit().
     */
    private long                 nativeInstance = 0;
    /**
     * Ping tasks and CPU frequency threads now in native work. A handle quit() finds in use is kept
     * in handleToRelease and released by the last of them.
     */
    private int                  nativeUsers    = 0;
    private long                 handleToRelease = 0;
    /**
     * Sampled only when native code calls driveNICSpeedMonitor and obtainNICSpeed.
     */
    private TrafficSpeedMonitor  nicMonitor     =  new TrafficSpeedMonitor();
    /**
     * Runs ping tasks and display callbacks; quit() shuts it down and sets it to null, and nothing
     * recreates it.
     */
    private ExecutorService      executor       = ShadowExecutors.newOptimizedCachedThreadPool("\u200bcom.inke.inkenetinspector.InkeNetInspector");
    /**
     * Static and shared by all instances for tracking pushes; quit() leaves it running.
     */
    private static ExecutorService  trackingExecutor;

    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("CommonSDKModule");
        System.loadLibrary("InkeNetInspector");
        trackingExecutor = ShadowExecutors.newOptimizedCachedThreadPool("\u200bcom.inke.inkenetinspector.InkeNetInspector");
    }

    public interface NetInspectorListener {
        void onDisplayInfo(String text, final InkeInspectorType type, final boolean success, final InkeNetInspector inspector, final Object context);
    }

    /**
     * Any handle value at or below 1000000 counts as a failed creation, as does a missing pool.
     */
    public InkeNetInspector() throws Exception {
        nativeInstance = createNativeInstance();
        if (executor == null || nativeInstance <= 1000000L) {
            throw new Exception("create instance failed");
        }
    }

    public synchronized InkeInspectorCode setListener(NetInspectorListener listener, Object context) {
        listenerRef = new WeakReference<>(listener);
        contextRef = new WeakReference<>(context);
        return InkeInspectorCode.OK;
    }

    /**
     * Starts a new foreground-priority thread on each call and returns OK at once. The thread
     * holds the handle through acquireInstance for the whole native calculation, so quit() defers
     * releasing it, and it reports N/A to the listener only when the result is not OK.
     */
    public synchronized InkeInspectorCode startCpuFreqMonitor() {
        ShadowThread.setThreadName(new ShadowThread(new Runnable() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
                long instance = acquireInstance();
                if (instance == 0) {
                    return;
                }
                InkeInspectorCode retCode = calculateCpuFreq(instance);
                releaseInstance();
                if (retCode != InkeInspectorCode.OK) {
                    transferUIDisplayInfo("CPU frequency: N/A", InkeInspectorType.CpuFreq, true);
                }
            }
        }, "\u200bcom.inke.inkenetinspector.InkeNetInspector"), "\u200bcom.inke.inkenetinspector.InkeNetInspector").start();
        return InkeInspectorCode.OK;
    }

    /**
     * Returns as soon as every host is queued, so OK means each ping was accepted, not that it
     * succeeded. OK has ordinal 0 and Error 1, so any rejection makes the sum non-zero: three
     * hosts after quit() give 1 + 1 + 1 = 3 and Error, while an empty list gives OK.
     */
    public synchronized InkeInspectorCode pingAll(ArrayList<String> pingHosts, int pingCount, int timeoutMillis) {
        int retCodeSum = 0;
        for (String pingHost:pingHosts) {
            InkeInspectorCode retCode = pingHost(pingHost, pingCount, timeoutMillis);
            retCodeSum += retCode.ordinal();
        }
        return retCodeSum==0 ? InkeInspectorCode.OK:InkeInspectorCode.Error;
    }

    /**
     * The native call runs on the caller's thread while holding this object's lock, so background
     * tasks' acquireInstance and releaseInstance wait until it returns.
     */
    public synchronized InkeInspectorCode downloadFile(String httpHost, int timeoutMillis, int connectCount, int readCount) {
        return httpDownload(nativeInstance, httpHost, timeoutMillis, connectCount, readCount);
    }

    public synchronized InkeInspectorCode startNicSpeedMonitor() {
        return startNICSpeedMonitor(nativeInstance);
    }

    public synchronized InkeInspectorCode stopNicSpeedMonitor() {
        return stopNICSpeedMonitor(nativeInstance);
    }

    /**
     * Results are collected before the handle is released. A handle still in use by a ping task or
     * the CPU frequency thread is released when the last of them ends. Zeroing the handle makes
     * later pingHost calls return Error.
     */
    public synchronized String quit() {
        // Results are taken first, while the handle is still valid.
        String retString = quitWithResult(nativeInstance);
        if (nativeUsers == 0) {
            releaseNativeInstance(nativeInstance);
        } else {
            handleToRelease = nativeInstance;
        }
        // Zeroing the handle before the pool shuts down makes tasks that start now get 0 from
        // acquireInstance and return without native work.
        nativeInstance = 0;

        executor.shutdown();
        try {
            // Waits up to 365 ms for queued work, then interrupts whatever still runs.
            if (!executor.awaitTermination(365, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e){
            executor.shutdownNow();
        }
        executor = null;
        return retString;
    }

    /**
     * Only pingAll calls this, under the object lock, so the checks on nativeInstance and executor
     * cannot interleave with quit().
     */
    private InkeInspectorCode pingHost(final String pingHost, final int pingCount, final int timeoutMillis) {
        class PingTask implements Runnable {
            private String pushKey       = "";
            private int pingCount        = 4;
            private int timeoutMillis    = 1000;


            public PingTask(String pushKey, int pingCount, int timeoutMillis) {
                this.pushKey    = pushKey;
                this.pingCount  = pingCount;
                this.timeoutMillis= timeoutMillis;
            }

            /**
             * Failed pings are reported to the listener as N/A; successful results are not sent
             * from here.
             */
            public void run() {
                long instance = acquireInstance();
                if (instance == 0) {
                    return;
                }
                InkeInspectorCode retCode = ping(instance, pushKey, pingCount, timeoutMillis);
                releaseInstance();
                if (retCode != InkeInspectorCode.OK) {
                    transferUIDisplayInfo("ping " + pushKey + " result: N/A", InkeInspectorType.Ping, true);
                }
            }
        }
       if (nativeInstance == 0 || executor == null) {
           return InkeInspectorCode.Error;
       }
       executor.execute(new PingTask(pingHost, pingCount, timeoutMillis));
       return InkeInspectorCode.OK;
    }

    /** The handle for background native work, counted as in use; 0 after quit(). */
    private synchronized long acquireInstance() {
        // After quit() the count is left alone, so callers must call releaseInstance only when
        // they got a non-zero handle, as both callers do.
        if (nativeInstance != 0) {
            nativeUsers++;
        }
        return nativeInstance;
    }

    /** Ends background native work; the last one after quit() releases the handle. */
    private synchronized void releaseInstance() {
        // Example: two running pings make nativeUsers 2; quit() stores the handle, the first to
        // finish drops the count to 1, and the second drops it to 0 and releases the handle.
        if (--nativeUsers == 0 && handleToRelease != 0) {
            releaseNativeInstance(handleToRelease);
            handleToRelease = 0;
        }
    }

    // Called from native code.
    private static void transferTrackingData(final String pushKey, final String pushValue) {
        // Calls the static sendMediaSdkPushResult(String, String) of a class found by name, by
        // reflection, on the shared tracking pool. A null key or value is dropped, and any
        // reflection failure is ignored.
        class TrackingTask implements Runnable {
            private String pushKey = "";
            private String pushValue = "";


            public TrackingTask(String pushKey, String pushValue) {
                this.pushKey = pushKey;
                this.pushValue  = pushValue;
            }

            public void run() {
                try {
                    Class<?> clazz = Class.forName("com.quavatro.cyvozo.mechanism.log.c");
                    Method pushResult = clazz.getMethod("sendMediaSdkPushResult", new Class[]{String.class, String.class});
                    pushResult.invoke((Object) null, new Object[]{pushKey, pushValue});
                } catch (Exception e) {
                }
            }
        }
        if (trackingExecutor != null && pushKey != null && pushValue !=null) {
            trackingExecutor.execute(new TrackingTask(pushKey, pushValue));
        }
    }

    /**
     * Queues a listener call on the pool; it runs on a pool thread, and the listener and context
     * are read from their weak references only then.
     */
    private void transferUIDisplayInfo(final String info, final InkeInspectorType type, final boolean success) {
        class DisplayInfoTask implements Runnable {
            private String info = "";
            private InkeInspectorType type = InkeInspectorType.MaxValue;
            private boolean success = false;

            public DisplayInfoTask(String info, InkeInspectorType type, boolean success) {
                this.info = info;
                this.type = type;
                this.success = success;
            }

            public void run() {
                NetInspectorListener listener = listenerRef != null ? listenerRef.get():null;
                Object context = contextRef != null ? contextRef.get():null;
                if (listener != null) {
                    listener.onDisplayInfo(info, type, success, InkeNetInspector.this, context);
                }
            }
        }
        // Copied to a local because quit() can null the field from another thread between the
        // check and execute.
        ExecutorService displayExecutor = executor;
        if (displayExecutor != null && listenerRef != null) {
            try {
                displayExecutor.execute(new DisplayInfoTask(info, type, success));
            } catch (RejectedExecutionException e) {
                // The executor has been shut down by quit(); the display callback is dropped.
            }
        }
    }

    // Called from native code.
    private int driveNICSpeedMonitor() {
        // Returns the monitor's update code, 0 or -1, or -1 when no monitor is set.
        if (nicMonitor != null) {
           return nicMonitor.update();
        }
        return -1;
    }
    // Called from native code.
    private String obtainNICSpeed() {
        // The four rates are KiB per second in the order non-mobile send, non-mobile receive,
        // mobile send, mobile receive, joined by |, for example "12|340|0|5".
        String retString = "0|0|0|0";
        if (nicMonitor != null) {
            TrafficSpeedMonitor.SpeedSnapshot snapshot = nicMonitor.getSnapshot();
            retString = String.format("%d|%d|%d|%d", snapshot.otherTxRate, snapshot.otherRxRate, snapshot.mobileTxRate, snapshot.mobileRxRate);
        }
        return retString;
    }
    public static native String libraryVersion();
    public static native void setLibraryEnable(boolean enable);
    private native long createNativeInstance();
    private native void releaseNativeInstance(long instance);
    private native InkeInspectorCode calculateCpuFreq(long instance);
    private native InkeInspectorCode ping(long instance, String host, int pingCount, int timeout);
    private native InkeInspectorCode traceRoute(long instance, String host);
    private native InkeInspectorCode startNICSpeedMonitor(long instance);
    private native InkeInspectorCode stopNICSpeedMonitor(long instance);
    private native InkeInspectorCode httpUpload(long instance, String host, int timeoutMillis, int connectRemaining, int readRemaining);
    private native InkeInspectorCode httpDownload(long instance, String host, int timeoutMillis, int connectRemaining, int readRemaining);
    private native InkeInspectorCode metricBasicBandwidth(long instance, String host);
    private native String quitWithResult(long instance);
}
