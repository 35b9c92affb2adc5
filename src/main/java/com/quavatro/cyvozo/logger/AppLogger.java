/*
 * Every public method ends in write. write drops the call while logging is disabled, builds the
 * text with message, adds the stack trace when a Throwable is given, and prints it under the
 * single tag AppLogger at the method's priority. The many method names are aliases at five levels:
 * verbose, debug, info, warn and error. The tag argument of a (tag, text) call therefore becomes
 * part of the text, not the Android tag.
 */
package com.quavatro.cyvozo.logger;

import android.util.Log;

/**
 * The app's log front end over android.util.Log. Every method takes a message and optional arguments: a message
 * with format specifiers is formatted with them, otherwise the arguments are appended (so a (tag, text) call reads
 * "tag text"). The variants that take a Throwable log its stack trace as well.
 */
public class AppLogger {
    public static final String TAG = "AppLogger";

    /**
     * Logging is on until setEnabled(false). The volatile flag makes a change visible to log calls
     * on other threads.
     */
    private static volatile boolean enabled = true;

    protected AppLogger() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * A null msg becomes "null". Without args the text is returned as is, even when it contains a
     * '%'.
     */
    static String message(String msg, Object... args) {
        String text = String.valueOf(msg);
        if (args == null || args.length == 0) {
            return text;
        }
        // Formatting is tried only when the text contains a '%'. Extra args are ignored by
        // String.format, so ("a %s", 1, 2) gives "a 1".
        if (text.indexOf('%') >= 0) {
            try {
                // A text that is not a valid format throws a RuntimeException and falls through.
                // For example, ("rate 5%", 3) gives "rate 5% 3".
                return String.format(text, args);
            } catch (RuntimeException ignored) {
                // not a format: fall through and append
            }
        }
        StringBuilder sb = new StringBuilder(text);
        // Each arg is appended after a space as its string value, with null as "null", so ("tag",
        // "text") gives "tag text".
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        return sb.toString();
    }

    private static void write(int priority, Throwable t, String msg, Object... args) {
        if (!enabled) {
            return;
        }
        String text = message(msg, args);
        if (t != null) {
            // The stack trace goes on a new line after the message.
            text = text + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, TAG, text);
    }

    // verbose
    public static void verbose(String msg, Object... args) {
        write(Log.VERBOSE, null, msg, args);
    }

    public static void trace(String msg, Object... args) {
        write(Log.VERBOSE, null, msg, args);
    }

    // debug
    public static void d(String msg, Object... args) {
        write(Log.DEBUG, null, msg, args);
    }

    public static void debug(String msg, Object... args) {
        write(Log.DEBUG, null, msg, args);
    }

    /**
     * Works the same as debug: args are substituted only when the text holds a '%'.
     */
    public static void debugFormat(String format, Object... args) {
        write(Log.DEBUG, null, format, args);
    }

    // info
    public static void i(String msg, Object... args) {
        write(Log.INFO, null, msg, args);
    }

    public static void info(String msg, Object... args) {
        write(Log.INFO, null, msg, args);
    }

    public static void log(String msg, Object... args) {
        write(Log.INFO, null, msg, args);
    }

    public static void logf(String format, Object... args) {
        write(Log.INFO, null, format, args);
    }

    public static void logFormat(String format, Object... args) {
        write(Log.INFO, null, format, args);
    }

    public static void logInfo(String msg, Object... args) {
        write(Log.INFO, null, msg, args);
    }

    public static void logValues(String msg, Object... values) {
        write(Log.INFO, null, msg, values);
    }

    /**
     * The tag is passed as the message and msg as the single argument, so the result is "tag msg".
     * A tag containing a format specifier such as "%s" would instead have msg substituted into it.
     */
    public static void logWithTag(String tag, String msg) {
        write(Log.INFO, null, tag, msg);
    }

    public static void print(String msg, Object... args) {
        write(Log.INFO, null, msg, args);
    }

    // warn
    public static void w(String msg, Object... args) {
        write(Log.WARN, null, msg, args);
    }

    /**
     * A Throwable passed among the args is only appended as its string form, without a stack
     * trace. For the trace, use the overload that takes the Throwable first.
     */
    public static void warn(String msg, Object... args) {
        write(Log.WARN, null, msg, args);
    }

    public static void warn(Throwable t, String msg, Object... args) {
        write(Log.WARN, t, msg, args);
    }

    // error
    public static void e(String msg, Object... args) {
        write(Log.ERROR, null, msg, args);
    }

    public static void e(Throwable t, String msg, Object... args) {
        write(Log.ERROR, t, msg, args);
    }

    public static void error(String msg, Object... args) {
        write(Log.ERROR, null, msg, args);
    }

    public static void error(Throwable t, String msg, Object... args) {
        write(Log.ERROR, t, msg, args);
    }

    public static void logError(String msg, Object... args) {
        write(Log.ERROR, null, msg, args);
    }

    public static void logError(Throwable t, String msg, Object... args) {
        write(Log.ERROR, t, msg, args);
    }

    public static void exception(Throwable t, String msg, Object... args) {
        write(Log.ERROR, t, msg, args);
    }

    public static void logException(Throwable t, String msg, Object... args) {
        write(Log.ERROR, t, msg, args);
    }

    public static void logThrowable(Throwable t, String msg, Object... args) {
        write(Log.ERROR, t, msg, args);
    }
}
