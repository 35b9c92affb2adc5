/*
 * Feeds room socket messages straight into AudioClubMessageObserver.onMessage and reads the
 * red-packet value that ClubLiveDataHolder exposes. Each push wraps its entries in one "s.m"
 * message for room L1. It drains the main looper and returns the held value. The tests follow one
 * packet from its count entry through a matching state entry, an unrelated state entry and a clean
 * entry. They also check that a count and a state sent in the same batch are applied in array
 * order.
 */
package com.quavatro.cyvozo.business.audio.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavatro.cyvozo.business.audio.club.event.RedPacketInfoEvent;
import com.quavatro.cyvozo.business.audio.club.link.AudioClubMessageObserver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The room's red-packet events reach what the room's red-packet notice observes. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketNoticeTest {

    private final AudioClubMessageObserver observer = new AudioClubMessageObserver();

    private RedPacketInfoEvent push(String entry) throws Exception {
        // The liveid sits on the outer message, not on the entry, yet it ends up in the event's
        // liveId.
        observer.onMessage("s.m", new JSONObject("{\"liveid\":\"L1\",\"b\":{\"ev\":\"s.m\"},\"ms\":[" + entry + "]}"));
        // Idling runs anything posted to the main looper, so the value read next reflects this
        // push.
        shadowOf(Looper.getMainLooper()).idle();
        // Can be null, as it is after a clean entry.
        return ClubLiveDataHolder.getInstance().getRedPacketInfo().getValue();
    }

    @Test
    public void countStateAndCleanOfTheRoomsPackets() throws Exception {
        // open_time is read into endTime unchanged: 1700000000 in, 1700000000L out.
        RedPacketInfoEvent info = push("{\"tp\":\"red_packet_count\",\"count\":2,\"portrait\":\"http://p/1\","
                + "\"cur_packet_id\":\"R1\",\"open_time\":1700000000}");
        assertEquals("L1", info.liveId);
        assertEquals(2, info.count);
        assertEquals("R1", info.packetId);
        assertEquals("http://p/1", info.portrait);
        assertEquals(1700000000L, info.endTime);
        assertFalse(info.opened);

        // My own grab of that packet marks it opened, with my place among the takers.
        info = push("{\"tp\":\"red_packet_state\",\"packet_id\":\"R1\",\"red_packet_state\":1,\"my_packet_index\":3}");
        // my_packet_index 3 becomes sort 3. The count of 2 set by the earlier entry stays.
        assertTrue(info.opened);
        assertEquals(3, info.sort);
        assertEquals(2, info.count);

        // A state for another packet changes nothing; the server's clean hides the notice.
        push("{\"tp\":\"red_packet_state\",\"packet_id\":\"R9\",\"red_packet_state\":0,\"my_packet_index\":0}");
        // The state entry for R9 is ignored because the current packet is R1, so opened stays
        // true.
        assertTrue(ClubLiveDataHolder.getInstance().getRedPacketInfo().getValue().opened);
        // A clean entry carries no fields and sets the held value to null.
        assertNull(push("{\"tp\":\"red_packet_clean\"}"));
    }

    @Test
    public void myGrabSentWithTheCountInOneBatchShowsOpened() throws Exception {
        // Both entries arrive in one ms array. The state for R2 is only accepted because the count
        // entry before it has already made R2 the current packet.
        RedPacketInfoEvent info = push("{\"tp\":\"red_packet_count\",\"count\":1,\"portrait\":\"http://p/2\","
                + "\"cur_packet_id\":\"R2\",\"open_time\":1700000100},"
                + "{\"tp\":\"red_packet_state\",\"packet_id\":\"R2\",\"red_packet_state\":1,\"my_packet_index\":1}");
        assertEquals("R2", info.packetId);
        assertTrue(info.opened);
        assertEquals(1, info.sort);
    }
}
