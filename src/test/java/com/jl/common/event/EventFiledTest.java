package com.jl.common.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jl.common.proxy.Pair;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A logged event is sent as its annotated fields: name, time and the parameters as a JSON object text. */
@RunWith(RobolectricTestRunner.class)
public class EventFiledTest {

    @Test
    public void eventIsSerializedWithItsAnnotatedFields() throws Exception {
        EventCollection batch = new EventCollection();
        batch.add(new EventFiled("pay", new Pair<>("amount", "6"), new Pair<>("order_id", "A1")));

        JSONObject json = batch.toJsonArray().getJSONObject(0);
        assertEquals("pay", json.getString("event"));
        JSONObject data = new JSONObject(json.getString("data"));
        assertEquals("6", data.getString("amount"));
        assertEquals("A1", data.getString("order_id"));
        assertFalse(json.has("type"));
    }
}
