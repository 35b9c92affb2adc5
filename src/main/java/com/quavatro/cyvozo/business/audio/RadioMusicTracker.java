/*
 * Builds analytics events for music add, plus, play and stop, and sends them through Trackers. Add
 * and stop take the room id from RoomManager and set live_type to "radio", while plus and play
 * take both values from the caller. A null item leaves the song fields unset instead of failing.
 */
package com.quavatro.cyvozo.business.audio;

import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistItem;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveMusicAdd;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveMusicPlay;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveMusicPlus;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveMusicStop;
import com.quavatro.cyvozo.tracker.Trackers;

/**
 * song_name 歌曲名称
 * source 来源：local 为本地乐库
 */
public class RadioMusicTracker {
    public static void trackMusicAdd(boolean multiPersonMode) {
        TrackLiveMusicAdd event = new TrackLiveMusicAdd();
        event.live_id = RoomManager.ins().roomId;
        event.live_type = "radio";
        // Multi-person mode reports pos "1" and any other mode reports "2".
        event.pos = multiPersonMode ? "1" : "2";
        Trackers.getInstance().sendTrackData(event);
    }

    public static void trackMusicPlus(PlaylistItem item, String liveId, String liveType) {
        TrackLiveMusicPlus event = new TrackLiveMusicPlus();
        event.live_id = liveId;
        event.live_type = liveType;
        if (item != null) {
            event.song_name = item.name;
            // Only source value 1 gets the distinct label; every other value, including 0 or any
            // unknown value, is reported as "local".
            event.source = item.source == 1 ? "inke" : "local";
        }
        Trackers.getInstance().sendTrackData(event);
    }

    public static void trackMusicPlay(PlaylistItem item, String liveId, String liveType, int playTime) {
        TrackLiveMusicPlay event = new TrackLiveMusicPlay();
        event.live_id = liveId;
        event.live_type = liveType;
        if (item != null) {
            event.song_name = item.name;
            event.source = item.source == 1 ? "inke" : "local";
        }
        // playTime is sent as a decimal string with no unit conversion; for example, 95 becomes
        // "95".
        event.duration_s = String.valueOf(playTime);
        Trackers.getInstance().sendTrackData(event);
    }

    public static void trackMusicStop(PlaylistItem item) {
        TrackLiveMusicStop event = new TrackLiveMusicStop();
        event.live_id = RoomManager.ins().roomId;
        event.live_type = "radio";
        // The stop event carries only the song name; unlike plus and play, it sets no source.
        if (item != null) {
            event.song_name = item.name;
        }
        Trackers.getInstance().sendTrackData(event);
    }
}
