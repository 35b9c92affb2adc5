package com.quavatro.meelivevideo.utilities;

import android.os.Build;
import android.util.Log;

/**
 * Process-wide settings and log of the live-video SDK: the user id it runs for, its version, the
 * device string, the SDK log (mirrored to one listener) and the network-change signal.
 */
public final class SDKToolkit {
    private static final String TAG = "MeeLiveVideo";
    private static final String VERSION = "2.0.0";

    public interface LogListener {
        void onSDKLog(String message);
    }

    private static volatile String uid = "";
    private static volatile LogListener logListener;
    private static volatile Runnable networkChangeHandler;

    private SDKToolkit() {
    }

    public static void setUID(String id) {
        uid = id == null ? "" : id;
    }

    public static String getUID() {
        return uid;
    }

    public static String Version() {
        return VERSION;
    }

    /**
     * Manufacturer and model, e.g. "Google Pixel 7".
     */
    public static String getHardwareString() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    /**
     * Logs with an android.util.Log priority (2 verbose .. 7 assert) and passes the line to the
     * listener.
     */
    public static void sdkLogString(int level, String message) {
        int priority = Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level));
        Log.println(priority, TAG, message == null ? "" : message);
        LogListener listener = logListener;
        if (listener != null) {
            listener.onSDKLog(message);
        }
    }

    /**
     * The engine that has to react to network changes (e.g. reconnect) registers here.
     */
    public static void setNetworkChangeHandler(Runnable handler) {
        networkChangeHandler = handler;
    }

    public static void networkChanged() {
        Log.i(TAG, "network changed"); // not to the log listener, which reads the SDK's JSON events
        Runnable handler = networkChangeHandler;
        if (handler != null) {
            handler.run();
        }
    }
}
