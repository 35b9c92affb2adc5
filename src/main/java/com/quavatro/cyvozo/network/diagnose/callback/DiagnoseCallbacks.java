/*
 * Pairs a controller that starts and stops a diagnosis from a config string with a listener that
 * receives its log lines, final summary and errors.
 */
package com.quavatro.cyvozo.network.diagnose.callback;

/**
 * 回调接口
 */
public interface DiagnoseCallbacks {
    /**
     * 日志输出回调
     */
    interface LogListener {
        void onOutput(String log);
        void onSummary(String log);
        void onError(String errmsg);
    }

    interface DiagnoseController {
        void start(String config);
        void setListener(LogListener listener);
        void stop();
    }
}
