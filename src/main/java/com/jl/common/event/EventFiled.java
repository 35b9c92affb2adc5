/*
 * Builds one event record when constructed: it takes the name, the current time cut to whole
 * seconds, and the parameters turned into JSON object text. Each value is stored as its string
 * form, so numbers and booleans arrive as strings.
 */
package com.jl.common.event;

import com.jl.common.proxy.Pair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One logged event: its name, time (seconds) and parameters (a JSON object text).
 */
final class EventFiled extends FiledTools {
    private static final long serialVersionUID = 20190926031L;

    @EventField("event")
    public final String event;
    @EventField("time")
    public final long time;
    @EventField("data")
    public final String data;

    EventFiled(String event, Pair<?, ?>... params) {
        this.type = EVENT;
        this.event = event;
        // Integer division drops the milliseconds, e.g. 1569470401999 ms becomes 1569470401.
        this.time = System.currentTimeMillis() / 1000;
        JSONObject object = new JSONObject();
        if (params != null) {
            for (Pair<?, ?> pair : params) {
                // A null pair or a null key is skipped, and a null value is kept as JSON null. A
                // repeated key keeps its last value because put replaces the earlier one.
                if (pair == null || pair.first == null) {
                    continue;
                }
                try {
                    object.put(String.valueOf(pair.first), pair.second == null ? JSONObject.NULL : String.valueOf(pair.second));
                } catch (JSONException ignored) {
                }
            }
        }
        this.data = object.toString();
    }
}
