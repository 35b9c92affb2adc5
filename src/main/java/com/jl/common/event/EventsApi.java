package com.jl.common.event;

import android.content.Context;

import com.jl.common.proxy.Pair;

/**
 * Event and exception log of the SDK. init gives it the context, the request that carries the
 * batches and the two urls, and starts the periodic flush; events logged before init wait in the
 * queue. setEnable(false) drops new events.
 */
public final class EventsApi {
    private static volatile boolean enable = true;
    private static volatile Context appContext;

    private EventsApi() {
    }

    public static void init(Context context, EventRequest request, String eventUrl, String exceptionUrl) {
        appContext = context.getApplicationContext();
        EventQueue.request = request;
        EventQueue.url = eventUrl;
        EventQueue.exceptionUrl = exceptionUrl;
        EventQueue.schedulePost(appContext);
    }

    public static void setEnable(boolean enable) {
        EventsApi.enable = enable;
    }

    public static void setEventUrl(String url) {
        EventQueue.url = url;
    }

    public static void setExceptionUrl(String url) {
        EventQueue.exceptionUrl = url;
    }

    public static void log(String event, Pair<?, ?>... params) {
        if (!enable) {
            return;
        }
        EventQueue.add(appContext, new EventFiled(event, params));
    }

    public static void logException(String tag, String message, Throwable throwable) {
        if (!enable) {
            return;
        }
        EventQueue.add(appContext, new ExceptionFiled(tag, message, throwable));
    }

    /**
     * Writes the queued events to disk (e.g. when the app goes to the background).
     */
    public static void save() {
        if (appContext != null) {
            EventQueue.save(appContext);
        }
    }

    /**
     * Sends the queued and stored events now.
     */
    public static void post() {
        if (appContext != null) {
            EventQueue.post(appContext);
        }
    }
}
