/*
 * Checks three things about Dispatcher: obtain turns a pk_charm message into a RoomPkCharmModel
 * carrying the event name and the info fields, post delivers that model to subscribers of observe
 * for its class, and an unknown type yields null.
 */
package com.quavatro.cyvozo.business.room.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkCharmModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {

    @Test
    public void parsesPkCharmMessageAndDeliversItToObservers() throws Exception {
        Dispatcher dispatcher = new Dispatcher();
        JSONObject json = new JSONObject("{\"tp\":\"pk_charm\",\"err\":0,"
                + "\"info\":{\"nick\":\"Ann\",\"rev_id\":7,\"send_id\":9,\"liveid\":\"L1\",\"gear\":3}}");

        // The JSON has no event field, so the s.room_pk passed here is what getEvent is expected
        // to return.
        IMsgModel msg = dispatcher.obtain("s.room_pk", "pk_charm", json);

        assertTrue(msg instanceof RoomPkCharmModel);
        RoomPkCharmModel charm = (RoomPkCharmModel) msg;
        assertEquals("s.room_pk", charm.getEvent());
        // With err 0 in the JSON, success is expected to be true.
        assertTrue(charm.success());
        assertEquals("Ann", charm.getInfo().getNick());
        assertEquals(7, charm.getInfo().getRevId());
        assertEquals("L1", charm.getInfo().getLiveId());
        assertEquals(3, charm.getInfo().getGear());

        List<RoomPkCharmModel> received = new ArrayList<>();
        Subscription s = dispatcher.observe(RoomPkCharmModel.class).subscribe(received::add);
        dispatcher.post(msg);
        // Unsubscribing before counting keeps any later post out of the list, so the count shows
        // exactly one delivery.
        s.unsubscribe();
        assertEquals(1, received.size());
        assertEquals(charm, received.get(0));

        // A type the room does not know gives no model.
        assertNull(dispatcher.obtain("s.room_pk", "unknown", json));
    }
}
