package com.quavatro.cyvozo.business.audio.club.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;
import com.quavatro.cyvozo.network.http.response.HttpResponse2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The club link state reply (AudioClubNetManager.getLinkState): who is on which seat and which
 * seats let users take them freely.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioClubLinkStateModleTest {

    @Test
    public void linkStateReplyGivesSeatsAndLinkedUsers() {
        String body = "{\"dm_error\":0,\"liveid\":\"1001\",\"host_slt\":0,\"version\":7,"
                + "\"mker\":[{\"slot\":2,\"dis_slt\":3,\"mute\":1,\"link_id\":\"L2\",\"user\":{\"id\":42,\"nick\":\"Ann\"}}],"
                + "\"seats\":[{\"dis_slt\":1,\"self\":1},{\"dis_slt\":2}]}";
        HttpResponse2<AudioClubLinkStateModle> response = new HttpResponse2<>(AudioClubLinkStateModle.class);

        assertTrue(response.onResponse(200, body));

        AudioClubLinkStateModle state = response.getResultEntity();
        assertEquals("1001", state.liveid);
        assertEquals(7L, state.version);
        assertEquals(1, state.mker.size());
        assertEquals(2, state.mker.get(0).slot);
        assertEquals(3, state.mker.get(0).dis_slt);
        assertEquals(42, state.mker.get(0).getLinkUserId());
        assertEquals(2, state.seats.size());
        assertEquals(LinkSeatModel.LINK_STATUS_AUTO, state.seats.get(0).self);
        // A seat without "self" stays manual.
        assertEquals(LinkSeatModel.LINK_STATUS_DEFAULT, state.seats.get(1).self);
    }
}
