/*
 * Carries a list of per-room Info entries for the real-time Action event hall_room_show. Each Info
 * holds six strings about one room.
 */
package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

import java.util.List;

@Track(md_etype = LogType.Action, isRealTime = true, md_eid = "hall_room_show", isCarryPathInfo = false)
public class TrackHallRoomShow implements ProguardKeep{
    /**
     * Starts as null, and nothing here creates a list, so a caller must assign one before adding
     * entries.
     */
    public List<TrackHallRoomShow.Info> infos = null;

    public static class Info implements ProguardKeep {
        public String live_id;
        public String live_uid;
        public String token;
        public String title;
        public String play_song_id;
        public String pos;

        public Info() {
            live_id = "";
            live_uid = "";
            token = "";
            title = "";
            play_song_id = "";
            pos = "";
        }
    }
}
