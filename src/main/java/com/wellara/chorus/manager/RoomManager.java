package com.wellara.chorus.manager;

import android.app.Activity;

import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.user.UserModel;

/**
 * The KTV room the user is in.
 */
public final class RoomManager {
    private RoomManager() {
    }

    /**
     * State of the current room shared by its views: which room, its owner, whether the room's
     * views are ready, music is playing and chat is forbidden for the user.
     */
    public static final class RoomStateSnapshot {
        private static final RoomStateSnapshot instance = new RoomStateSnapshot();

        public volatile boolean roomReady;
        public volatile String roomId;
        public volatile LiveModel currentRoom;
        public volatile Activity activity;
        public volatile boolean playing;
        public volatile boolean forbidChat;
        public volatile UserModel creator;

        private RoomStateSnapshot() {
        }

        public static RoomStateSnapshot getInstance() {
            return instance;
        }
    }
}
