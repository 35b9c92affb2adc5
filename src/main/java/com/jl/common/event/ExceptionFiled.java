/*
 * Captures one exception record when built: the tag, the message, the throwable's full stack text
 * from Log, and the time in whole seconds.
 */
package com.jl.common.event;

import android.util.Log;

/**
 * One logged exception: where (name), the message, the stack trace and the time (seconds).
 */
final class ExceptionFiled extends FiledTools {
    private static final long serialVersionUID = 20190926041L;

    @EventField("name")
    public final String name;
    @EventField("message")
    public final String message;
    @EventField("stack")
    public final String stack;
    @EventField("time")
    public final long time;

    ExceptionFiled(String name, String message, Throwable throwable) {
        this.type = EXCEPTION;
        this.name = name;
        this.message = message;
        // A null throwable gives an empty stack rather than null.
        this.stack = throwable == null ? "" : Log.getStackTraceString(throwable);
        this.time = System.currentTimeMillis() / 1000;
    }
}
