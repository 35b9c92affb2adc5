/*
 * Sends SDK log calls to android.util.Log, filtered by two switches and a minimum level. Each
 * public level method checks its is...Enabled gate and then passes the level, an optional tag, the
 * message and the arguments to doLog. doLog takes a trailing Throwable off the arguments, formats
 * the message and prefixes it with the caller's file, line and method. It also appends the current
 * thread's name to the tag. Error-level calls that carry a throwable are also sent to
 * EventsApi.logException. The switches and the level are static state shared by every caller.
 */
package com.jl.common.tools;

import android.util.Log;

import com.jl.common.event.EventsApi;

import java.net.UnknownHostException;

public abstract class Logger {
    /**
     * Tag constants for callers; a null tag falls back to GLOBAL_TAG inside doLog.
     */
    public static final String ERR_TAG = "JL_SDK_ERROR";
    public static final String TOOLS_TAG = "JL_SDK_TOOLS";
    public static final String EXP_TAG = "JL_SDK_EXCEPTION";
    public static final String CP_TAG = "JL_SDK_CP";
    public static final String STORE_TAG = "JL_SDK_STORE";
    public static final String INTERNAL_TAG = "JINTERNAL";
    public static final String EVENTS_TAG = "JL_EVENTS";

    public static final String GLOBAL_TAG = "JL_SDK";

    // Verbose, debug and info are gated by isDebug; warning and error by isError
    private static volatile boolean isDebug = false;
    /**
     * Starts true, so warnings and errors print by default, while verbose, debug and info stay
     * silent until setLogEnable(true).
     */
    private static volatile boolean isError = true;
    /**
     * Minimum Log priority; the default VERBOSE lets every level through once that level's switch
     * is on.
     */
    private static int logLevel = Log.VERBOSE;

    /**
     * disableError(true) silences warnings and errors only; the debug switch is untouched.
     */
    public static void disableError(boolean disabled) {
        isError = !disabled;
    }

    public static boolean isLogEnable() {
        return isDebug;
    }

    public static void setLogEnable(boolean isEnable) {
        isDebug = isEnable;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int level) {
        Logger.logLevel = level;
    }

    /**
     * Each gate needs both its switch and the level, e.g. setLogLevel(Log.INFO) with debug on
     * turns off verbose and debug, since VERBOSE (2) and DEBUG (3) sit below INFO (4).
     */
    public static boolean isVerboseEnabled() {
        return isDebug && logLevel <= Log.VERBOSE;
    }

    public static boolean isDebugEnabled() {
        return isDebug && logLevel <= Log.DEBUG;
    }

    public static boolean isInfoEnabled() {
        return isDebug && logLevel <= Log.INFO;
    }

    /**
     * Warning and error depend on isError, not isDebug, so setLogEnable(false) does not hide them.
     */
    public static boolean isWarningEnabled() {
        return isError && logLevel <= Log.WARN;
    }

    public static boolean isErrorEnabled() {
        return isError && logLevel <= Log.ERROR;
    }

    /**
     * Testing the gate before doLog skips formatting and stack capture when the level is off;
     * every public method must call doLog directly, because formatTrace picks its frame by a fixed
     * depth.
     */
    public static void verbose(String msg) {
        if (isVerboseEnabled()) {
            doLog(Log.VERBOSE, null, msg, null);
        }
    }

    /**
     * With two String arguments Java picks this (tag, msg) form over (msg, param), so
     * verbose("value %s", "x") logs "x" under the tag "value %s".
     */
    public static void verbose(String tag, String msg) {
        if (isVerboseEnabled()) {
            doLog(Log.VERBOSE, tag, msg, null);
        }
    }

    /**
     * A Throwable third argument selects this form; doLog takes it as the throwable and formats
     * msg with no arguments.
     */
    public static void verbose(String tag, String msg, Throwable tr) {
        if (isVerboseEnabled()) {
            doLog(Log.VERBOSE, tag, msg, new Object[]{tr});
        }
    }

    public static void verbose(String msg, Object param) {
        if (isVerboseEnabled()) {
            doLog(Log.VERBOSE, null, msg, new Object[]{param});
        }
    }

    public static void verbose(String msg, Object p1, Object p2) {
        if (isVerboseEnabled()) {
            doLog(Log.VERBOSE, null, msg, new Object[]{p1, p2});
        }
    }

    /**
     * Varargs forms are used only when no fixed-arity form fits, e.g. three or more values after
     * msg.
     */
    public static void verbose(String msg, Object... params) {
        if (isVerboseEnabled()) {
            doLog(Log.VERBOSE, null, msg, params);
        }
    }

    /**
     * When the second argument is a String, this form is more specific than (msg, p1, p2), so the
     * first String becomes the tag, as in info(TOOLS_TAG, "id: %s", id).
     */
    public static void verbose(String tag, String msg, Object param) {
        if (isVerboseEnabled()) {
            doLog(Log.VERBOSE, tag, msg, new Object[]{param});
        }
    }

    public static void verbose(String tag, String msg, Object p1, Object p2) {
        if (isVerboseEnabled()) {
            doLog(Log.VERBOSE, tag, msg, new Object[]{p1, p2});
        }
    }

    /**
     * When the first two arguments are Strings, this form wins over verbose(String, Object...), so
     * the first String is taken as the tag.
     */
    public static void verbose(String tag, String msg, Object... params) {
        if (isVerboseEnabled()) {
            doLog(Log.VERBOSE, tag, msg, params);
        }
    }

    /**
     * Same overload set and resolution as verbose, gated by isDebugEnabled.
     */
    public static void debug(String msg) {
        if (isDebugEnabled()) {
            doLog(Log.DEBUG, null, msg, null);
        }
    }

    public static void debug(String tag, String msg) {
        if (isDebugEnabled()) {
            doLog(Log.DEBUG, tag, msg, null);
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (isDebugEnabled()) {
            doLog(Log.DEBUG, tag, msg, new Object[]{tr});
        }
    }

    public static void debug(String msg, Object param) {
        if (isDebugEnabled()) {
            doLog(Log.DEBUG, null, msg, new Object[]{param});
        }
    }

    public static void debug(String msg, Object p1, Object p2) {
        if (isDebugEnabled()) {
            doLog(Log.DEBUG, null, msg, new Object[]{p1, p2});
        }
    }

    public static void debug(String msg, Object... params) {
        if (isDebugEnabled()) {
            doLog(Log.DEBUG, null, msg, params);
        }
    }

    public static void debug(String tag, String msg, Object param) {
        if (isDebugEnabled()) {
            doLog(Log.DEBUG, tag, msg, new Object[]{param});
        }
    }

    public static void debug(String tag, String msg, Object p1, Object p2) {
        if (isDebugEnabled()) {
            doLog(Log.DEBUG, tag, msg, new Object[]{p1, p2});
        }
    }

    public static void debug(String tag, String msg, Object... params) {
        if (isDebugEnabled()) {
            doLog(Log.DEBUG, tag, msg, params);
        }
    }

    /**
     * Same overload set as verbose, gated by isInfoEnabled and so by the debug switch.
     */
    public static void info(String msg) {
        if (isInfoEnabled()) {
            doLog(Log.INFO, null, msg, null);
        }
    }

    public static void info(String tag, String msg) {
        if (isInfoEnabled()) {
            doLog(Log.INFO, tag, msg, null);
        }
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (isInfoEnabled()) {
            doLog(Log.INFO, tag, msg, new Object[]{tr});
        }
    }

    public static void info(String msg, Object param) {
        if (isInfoEnabled()) {
            doLog(Log.INFO, null, msg, new Object[]{param});
        }
    }

    public static void info(String msg, Object p1, Object p2) {
        if (isInfoEnabled()) {
            doLog(Log.INFO, null, msg, new Object[]{p1, p2});
        }
    }

    public static void info(String msg, Object... params) {
        if (isInfoEnabled()) {
            doLog(Log.INFO, null, msg, params);
        }
    }

    public static void info(String tag, String msg, Object param) {
        if (isInfoEnabled()) {
            doLog(Log.INFO, tag, msg, new Object[]{param});
        }
    }

    public static void info(String tag, String msg, Object p1, Object p2) {
        if (isInfoEnabled()) {
            doLog(Log.INFO, tag, msg, new Object[]{p1, p2});
        }
    }

    public static void info(String tag, String msg, Object... params) {
        if (isInfoEnabled()) {
            doLog(Log.INFO, tag, msg, params);
        }
    }

    /**
     * Same overload set as verbose, gated by isWarningEnabled; these still print when
     * setLogEnable(false) is in effect.
     */
    public static void warning(String msg) {
        if (isWarningEnabled()) {
            doLog(Log.WARN, null, msg, null);
        }
    }

    public static void warning(String tag, String msg) {
        if (isWarningEnabled()) {
            doLog(Log.WARN, tag, msg, null);
        }
    }

    public static void warning(String tag, String msg, Throwable tr) {
        if (isWarningEnabled()) {
            doLog(Log.WARN, tag, msg, new Object[]{tr});
        }
    }

    public static void warning(String msg, Object param) {
        if (isWarningEnabled()) {
            doLog(Log.WARN, null, msg, new Object[]{param});
        }
    }

    public static void warning(String msg, Object p1, Object p2) {
        if (isWarningEnabled()) {
            doLog(Log.WARN, null, msg, new Object[]{p1, p2});
        }
    }

    public static void warning(String msg, Object... params) {
        if (isWarningEnabled()) {
            doLog(Log.WARN, null, msg, params);
        }
    }

    public static void warning(String tag, String msg, Object param) {
        if (isWarningEnabled()) {
            doLog(Log.WARN, tag, msg, new Object[]{param});
        }
    }

    public static void warning(String tag, String msg, Object p1, Object p2) {
        if (isWarningEnabled()) {
            doLog(Log.WARN, tag, msg, new Object[]{p1, p2});
        }
    }

    public static void warning(String tag, String msg, Object... params) {
        if (isWarningEnabled()) {
            doLog(Log.WARN, tag, msg, params);
        }
    }

    /**
     * Same overload set as verbose; a Throwable passed as the last argument is also reported to
     * EventsApi.
     */
    public static void error(String msg) {
        if (isErrorEnabled()) {
            doLog(Log.ERROR, null, msg, null);
        }
    }

    public static void error(String tag, String msg) {
        if (isErrorEnabled()) {
            doLog(Log.ERROR, tag, msg, null);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (isErrorEnabled()) {
            doLog(Log.ERROR, tag, msg, new Object[]{tr});
        }
    }

    public static void error(String msg, Object param) {
        if (isErrorEnabled()) {
            doLog(Log.ERROR, null, msg, new Object[]{param});
        }
    }

    public static void error(String msg, Object p1, Object p2) {
        if (isErrorEnabled()) {
            doLog(Log.ERROR, null, msg, new Object[]{p1, p2});
        }
    }

    public static void error(String msg, Object... params) {
        if (isErrorEnabled()) {
            doLog(Log.ERROR, null, msg, params);
        }
    }

    public static void error(String tag, String msg, Object param) {
        if (isErrorEnabled()) {
            doLog(Log.ERROR, tag, msg, new Object[]{param});
        }
    }

    public static void error(String tag, String msg, Object p1, Object p2) {
        if (isErrorEnabled()) {
            doLog(Log.ERROR, tag, msg, new Object[]{p1, p2});
        }
    }

    public static void error(String tag, String msg, Object... params) {
        if (isErrorEnabled()) {
            doLog(Log.ERROR, tag, msg, params);
        }
    }

    private static void doLog(int level, String tag, String msg, Object[] params) {
        // Only the last argument is checked; a Throwable in any other position stays an ordinary
        // format argument.
        Throwable throwable = extractThrowable(params);
        if (throwable != null) {
            // After trimming, a lone Throwable leaves an empty array, so placeholders in msg are
            // matched only by the arguments before it.
            params = trimParams(params);
        }

        // When params is null (the message-only forms), msg is used literally and any '%' in it is
        // kept; String.format ignores arguments beyond the placeholders.
        if (msg != null && params != null) {
            msg = String.format(msg, params);
        } else if (msg == null) {
            msg = "";
        }
        // Called from doLog itself so the stack depth formatTrace relies on stays fixed.
        String traceMsg = formatTrace(msg);

        if (null == tag) {
            tag = GLOBAL_TAG;
        }
        // e.g. tag JL_SDK_TOOLS logged on thread "main" becomes "JL_SDK_TOOLS: main".
        tag = formatTag(tag);

        if (null == throwable) {
            androidLog(level, tag, traceMsg);
        } else {
            // Log prints no stack trace text for UnknownHostException, so without this the
            // exception would not show at all.
            if (throwable instanceof UnknownHostException) {
                // Append the exception text for unknown hosts
                traceMsg = traceMsg + "\n" + "Exception: " + throwable.toString();
            }
            // Report errors with exceptions to the events api
            if (level >= Log.ERROR) {
                // Gets the tag with the thread name and the formatted message without the caller
                // prefix; only ERROR reaches here, since no public method passes ASSERT.
                EventsApi.logException(tag, msg, throwable);
            }
            androidLog(level, tag, traceMsg, throwable);
        }
    }

    /**
     * Maps the level to the matching Log call; ASSERT prints as an error and unknown levels print
     * nothing.
     */
    private static void androidLog(int level, String tag, String msg) {
        switch (level) {
            case Log.VERBOSE:
                Log.v(tag, msg);
                break;

            case Log.DEBUG:
                Log.d(tag, msg);
                break;

            case Log.INFO:
                Log.i(tag, msg);
                break;

            case Log.WARN:
                Log.w(tag, msg);
                break;

            case Log.ERROR:
            case Log.ASSERT:
                Log.e(tag, msg);
                break;

            default:
        }
    }

    /**
     * Same mapping, passing the throwable so Log appends its stack trace.
     */
    private static void androidLog(int level, String tag, String msg, Throwable throwable) {
        switch (level) {
            case Log.VERBOSE:
                Log.v(tag, msg, throwable);
                break;

            case Log.DEBUG:
                Log.d(tag, msg, throwable);
                break;

            case Log.INFO:
                Log.i(tag, msg, throwable);
                break;

            case Log.WARN:
                Log.w(tag, msg, throwable);
                break;

            case Log.ERROR:
            case Log.ASSERT:
                Log.e(tag, msg, throwable);
                break;

            default:
        }
    }

    /**
     * Returns null for null or empty params or when the last element is not a Throwable.
     */
    private static Throwable extractThrowable(Object[] params){
        Throwable tr = null;
        if(params != null && params.length != 0){
            Object tmp = params[params.length - 1];
            if(tmp instanceof Throwable){
                tr = (Throwable) tmp;
            }
        }
        return tr;
    }

    private static Object[] trimParams(Object[] params) {
        // Drop the trailing throwable
        if(params == null || params.length == 0){
            // doLog calls this only after extractThrowable found a throwable, so params holds at
            // least one element here.
            throw new IllegalArgumentException("params is null or empty");
        }

        Object[] newParams = new Object[params.length - 1];
        // Copies every element but the last, e.g. [a, b, ex] becomes [a, b].
        System.arraycopy(params, 0, newParams, 0, newParams.length);
        return newParams;
    }

    //Add log line number
    private static String formatTrace(String msg) {
        // Depth 4 counts frames from formatTrace(msg, level): 0 is that method, 1 this one, 2
        // doLog, 3 the public level method and 4 its caller, which is the site reported.
        return formatTrace(msg, 4);
    }

    private static String formatTrace(String msg, int level) {
        Throwable tr = new Throwable();
        // Math.min falls back to the deepest frame when the stack is shorter than the requested
        // depth.
        StackTraceElement element = tr.getStackTrace()[Math.min(level, tr.getStackTrace().length - 1)];
        StringBuilder sb = new StringBuilder();

        // Produces a prefix such as "[(Foo.java:10): bar()]: " in front of the message.
        sb.append("[(").append(element.getFileName()).append(":").append(element.getLineNumber()).append("): ").append(element.getMethodName()).append("()]: ");

        sb.append(msg);

        return sb.toString();
    }

    private static String formatTag(String tag) {
        // The thread name is read when the message is logged, so it names the thread that made the
        // call.
        return tag + ": " + Thread.currentThread().getName();
    }
}
