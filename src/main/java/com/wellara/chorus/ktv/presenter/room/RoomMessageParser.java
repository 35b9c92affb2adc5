/*
 * Turns a raw connection message into typed entities. parse checks the room id, looks up the
 * entity class for the event name in TYPES, decodes each payload of the ms array with Gson, and
 * filters the results by version per event through newEnough. The versions map is the only state
 * kept between calls, so versions seen earlier keep filtering later messages; parse is
 * synchronized around that map.
 */
package com.wellara.chorus.ktv.presenter.room;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.wellara.chorus.ktv.entity.BaseVersionEntity;
import com.wellara.chorus.ktv.entity.room.AudienceEntity;
import com.wellara.chorus.ktv.entity.room.EffectPlayEntity;
import com.wellara.chorus.ktv.entity.room.KtvLinkInfoEntity;
import com.wellara.chorus.ktv.entity.room.NextSongRemindEntity;
import com.wellara.chorus.ktv.entity.room.PublicChatEntity;
import com.wellara.chorus.ktv.entity.room.RoomInfoEntity;
import com.wellara.chorus.ktv.entity.room.RoomRemindEntity;
import com.wellara.chorus.ktv.entity.room.SingRemindEntity;
import com.wellara.chorus.ktv.entity.room.SongChangeEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the KTV room's messages from the long connection:
 * <pre>
 *   {"liveid": "&lt;room id&gt;", "b": {"ev": "&lt;event&gt;"}, "ms": [ {payload}, … ]}
 * </pre>
 * Each payload is the JSON of the event's entity (see TYPES). Messages of another room, unknown
 * events and payloads that do not parse are skipped. Payloads carry a version ("ver"); per event,
 * one older than the newest seen is dropped, as a stale state.
 */
public final class RoomMessageParser {
    public static final String EV_LINK = "s.ktv.link";
    public static final String EV_SONG_COUNT = "s.ktv.song";
    public static final String EV_AUDIENCE = "s.ktv.audience";
    public static final String EV_CHAT = "s.ktv.chat";
    public static final String EV_EFFECT = "s.ktv.effect";
    public static final String EV_ROOM = "s.ktv.room";
    public static final String EV_REMIND = "s.ktv.remind";
    public static final String EV_SING_REMIND = "s.ktv.sing_remind";
    public static final String EV_NEXT_SONG = "s.ktv.next_song";

    /**
     * Maps an event name to the class Gson decodes its payloads into; an event that is missing
     * here makes parse return an empty list.
     */
    private static final Map<String, Class<? extends BaseVersionEntity>> TYPES = new HashMap<>();

    static {
        TYPES.put(EV_LINK, KtvLinkInfoEntity.class);
        TYPES.put(EV_SONG_COUNT, SongChangeEntity.class);
        TYPES.put(EV_AUDIENCE, AudienceEntity.class);
        TYPES.put(EV_CHAT, PublicChatEntity.class);
        TYPES.put(EV_EFFECT, EffectPlayEntity.class);
        TYPES.put(EV_ROOM, RoomInfoEntity.class);
        TYPES.put(EV_REMIND, RoomRemindEntity.class);
        TYPES.put(EV_SING_REMIND, SingRemindEntity.class);
        TYPES.put(EV_NEXT_SONG, NextSongRemindEntity.class);
    }

    private final Gson gson = new Gson();
    /**
     * The newest version accepted so far, per event name.
     */
    private final Map<String, Long> versions = new HashMap<>();

    /**
     * The entities of message for room roomId, in message order.
     */
    public synchronized List<BaseVersionEntity> parse(JSONObject message, String roomId) {
        // A null message or room id, or a message whose liveid differs from roomId, yields an
        // empty list before anything is decoded.
        if (message == null || roomId == null || !roomId.equals(message.optString("liveid"))) {
            return Collections.emptyList();
        }
        JSONObject b = message.optJSONObject("b");
        String ev = b != null ? b.optString("ev") : "";
        Class<? extends BaseVersionEntity> type = TYPES.get(ev);
        JSONArray ms = message.optJSONArray("ms");
        // An unknown event or a missing ms array also ends the parse with nothing.
        if (type == null || ms == null) {
            return Collections.emptyList();
        }
        List<BaseVersionEntity> result = new ArrayList<>();
        for (int i = 0; i < ms.length(); i++) {
            // Entries that are not objects are skipped, and so are payloads Gson rejects as bad
            // syntax; the rest keep their order from ms.
            JSONObject payload = ms.optJSONObject(i);
            if (payload == null) {
                continue;
            }
            BaseVersionEntity entity;
            try {
                entity = gson.fromJson(payload.toString(), type);
            } catch (JsonSyntaxException e) {
                continue;
            }
            // A null result, or a version behind the newest one for this event, drops only this
            // payload and the loop goes on.
            if (entity == null || !newEnough(ev, entity.ver)) {
                continue;
            }
            result.add(entity);
        }
        return result;
    }

    /**
     * Versions of 0 or below pass without touching the map. Otherwise a version below the stored
     * one is rejected, and an equal or higher one is stored and passes: with 7 stored, 6 is
     * dropped, 7 passes again, and 9 raises the mark to 9.
     */
    private boolean newEnough(String ev, long ver) {
        if (ver <= 0) {
            return true;
        }
        Long last = versions.get(ev);
        if (last != null && ver < last) {
            return false;
        }
        versions.put(ev, ver);
        return true;
    }
}
