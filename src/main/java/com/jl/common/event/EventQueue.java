/*
 * Buffers event and exception records in memory and uploads them to two server URLs. All work runs
 * as tasks on one scheduled thread, so tasks never overlap. A flush is triggered periodically,
 * when the buffer grows past a threshold, or on demand. Each flush first merges any records stored
 * on disk, sends exceptions and events as separate batches, and writes failed batches back to
 * disk. The static request, url and exceptionUrl must be assigned before the first flush.
 */
package com.jl.common.event;

import android.content.Context;
import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.jl.common.consent.ToolsConsent;
import com.jl.common.encrypt.EncryptApi;
import com.jl.common.interfaces.NetworkCallback;
import com.jl.common.tools.Logger;
import com.jl.common.tools.NetworkUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

final class EventQueue {
    /**
     * Adding the 51st buffered record triggers an immediate flush, since the check is size > 50.
     */
    private final static int EVENTS_TRY_POST_NUM = 50;
    /**
     * Running every task on this one thread keeps replacements of collection in submission order.
     */
    private final static ScheduledExecutorService singleThreadExecutor = ShadowExecutors.newOptimizedSingleThreadScheduledExecutor("\u200bcom.jl.common.event.EventQueue");
    /**
     * Volatile because save and flushEvent replace the whole buffer rather than clearing it.
     */
    private static volatile EventCollection collection = new EventCollection();
    private static final long INIT_DELAY = 1;
    private final static long EVENT_POST_PERIOD = 5;
    /**
     * Shared by every upload: sendToServer calls fresh on it and overwrites data before each post,
     * so it must not be null.
     */
    static EventRequest request;
    static String url;
    static String exceptionUrl;

    /**
     * First flush runs one minute after the call, then every five minutes. Each call adds another
     * repeating task, and under the ScheduledExecutorService contract an exception thrown by a run
     * stops all later runs of that task.
     */
    static void schedulePost(final Context context) {
        singleThreadExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Logger.info("JL_EVENTS", "Scheduled flush Event start, post events to service if we have, otherwise do nothing");
                EventQueue.flushEvent(context);
            }
        }, INIT_DELAY, EVENT_POST_PERIOD, TimeUnit.MINUTES);
    }

    /**
     * Null events are dropped silently. The logged count is the size before this record is added.
     */
    static void add(final Context context, final FiledTools event) {

        if (event == null) {
            return;
        }
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (event instanceof EventFiled) {
                    Logger.info("JL_EVENTS", "Add one event: %s, current count: %d, Data: %s", ((EventFiled) event).event, collection.size(), ((EventFiled) event).data.toString());
                } else if (event instanceof ExceptionFiled) {
                    Logger.info("JL_EVENTS", "Add one exception: %s, current count: %d ", ((ExceptionFiled) event).name, collection.size());
                }
                collection.add(event);
                // With a null context the threshold flush is skipped and the record stays buffered
                // until a later flush.
                if (context != null && collection.size() > EVENTS_TRY_POST_NUM) {
                    flushEvent(context);
                }
            }
        });
    }

    /**
     * Moves the in-memory buffer to disk; the buffer is emptied only if the write succeeds,
     * otherwise the records stay in memory.
     */
    static void save(final Context context) {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (EventStorage.saveEventToDisk(context, collection)) {
                    collection = new EventCollection();
                }
            }
        });
    }

    static void post(final Context context) {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                flushEvent(context);
            }
        });
    }

    /**
     * readAndClearStore empties the disk store, so until the final save these records exist only
     * in memory.
     */
    private static void flushEvent(Context context) {
        EventCollection local = EventStorage.readAndClearStore(context);
        collection.add(local);
        if (collection.isEmpty()) {
            return;
        }

        Logger.info("JL_EVENTS", "start flush events and exceptions...");
        EventCollection events = new EventCollection();
        EventCollection exceptions = new EventCollection();
        for (int i = 0; i < collection.eventsList.size(); i++) {
            FiledTools filedTools = collection.eventsList.get(i);
            // Records are routed by their type string into separate batches, because the two kinds
            // go to different URLs.
            if (FiledTools.EVENT.equals(filedTools.type)) {
                events.add(filedTools);
            } else if (FiledTools.EXCEPTION.equals(filedTools.type)) {
                exceptions.add(filedTools);
            }
        }

        EventCollection did_not_sent = new EventCollection();
        // 先发送Exception，再发送Event，未发送成功的存回磁盘
        if (!exceptions.isEmpty() && !sendToServer(context, exceptions, exceptionUrl)) {
            did_not_sent.add(exceptions);
        }
        if (!events.isEmpty() && !sendToServer(context, events, url)) {
            did_not_sent.add(events);
        }
        // Example: 3 exceptions are sent but 10 events fail, so the 10 are saved to disk and the
        // buffer is emptied; the next flush reads them back. If the disk write fails, the 10 stay
        // in memory instead.
        collection = EventStorage.saveEventToDisk(context, did_not_sent) ? new EventCollection() : did_not_sent;
    }


    /**
     * Success is whatever NetworkUtils.post returns; the callback only logs and never changes the
     * result. An empty URL counts as a failure, so that batch is kept for retry.
     */
    private static boolean sendToServer(Context context, EventCollection collection, String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.error("JL_SDK_ERROR", "Events haven't set server url, can not send events to server");
            return false;
        }
        String eventContent = collection.toJsonArray().toString();
        Logger.info("JL_EVENTS", "Trying to send events to server, Event Array: %s", eventContent);

        // Refreshes the request's own fields first, then sets data so that toPostParam includes
        // this batch.
        request.fresh(context);
        request.data = eventContent;
        boolean isSent = NetworkUtils.post(url, request.toPostParam(context), new NetworkCallback() {
            @Override
            public void onSuccess(int statusCode, byte[] body) {
                try {
                    JSONObject object = new JSONObject(new String(body, ToolsConsent.UTF_8));
                    // The response's data field is AES-decrypted only so it can be logged.
                    Logger.info("JL_EVENTS", "Send Event to Server Success, return code %d, api return data: %s", object.optInt("code"), EncryptApi.aesDecrypt(context, object.optString("data")));
                } catch (JSONException e) {
                    Logger.error("JL_SDK_EXCEPTION", "Request Send Event or Exception api %s respond is not Json", url, e);
                }
            }

            @Override
            public void onFailure(int code, String body) {
                Logger.error("JL_SDK_ERROR", "Send Event or Exception to Server fail, code: %d, message: %s", code, body);
            }
        });
        return isSent;
    }

}
