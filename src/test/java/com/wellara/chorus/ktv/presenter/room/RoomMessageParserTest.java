/*
 * Checks RoomMessageParser on messages built from a room id, an event name and a payload array.
 * Chat for the parser's own room is parsed, while another room or an unknown event gives an empty
 * list, and a versioned payload older than one already accepted is dropped.
 */
package com.wellara.chorus.ktv.presenter.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellara.chorus.ktv.entity.BaseVersionEntity;
import com.wellara.chorus.ktv.entity.room.PublicChatEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoomMessageParserTest {

    /**
     * Builds {"liveid":room,"b":{"ev":ev},"ms":payloads}, inserting the payload text as it is, so
     * it must already be a valid JSON array.
     */
    private static JSONObject message(String room, String ev, String payloads) throws Exception {
        return new JSONObject("{\"liveid\":\"" + room + "\",\"b\":{\"ev\":\"" + ev + "\"},\"ms\":" + payloads + "}");
    }

    @Test
    public void parsesChatOfOwnRoomAndDropsStaleVersions() throws Exception {
        RoomMessageParser parser = new RoomMessageParser();
        List<BaseVersionEntity> chats = parser.parse(message("r1", RoomMessageParser.EV_CHAT,
                "[{\"ver\":5,\"tp\":\"pub\",\"c\":\"hello\"},{\"ver\":3,\"c\":\"old\"}]"), "r1");
        // The payload with ver 3 follows one with ver 5 in the same message and is dropped,
        // leaving one entry.
        assertEquals(1, chats.size());
        assertEquals("hello", ((PublicChatEntity) chats.get(0)).c);

        // another room, an unknown event: nothing
        assertTrue(parser.parse(message("r2", RoomMessageParser.EV_CHAT, "[{\"c\":\"x\"}]"), "r1").isEmpty());
        assertTrue(parser.parse(message("r1", "s.ktv.unknown", "[{\"c\":\"x\"}]"), "r1").isEmpty());
        // unversioned payloads always pass
        assertEquals(1, parser.parse(message("r1", RoomMessageParser.EV_CHAT, "[{\"c\":\"y\"}]"), "r1").size());
    }
}
