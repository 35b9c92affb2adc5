package com.quavatro.cyvozo.business.audio.club;

import com.quavatro.cyvozo.business.audio.club.model.ClubPermissionModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * The user's role in the current audio room: the room's LiveModel with the permission the server
 * gave for it. Without a permission model nobody is host, admin or manager.
 */
public class AudioClubRole {

    private static volatile LiveModel liveModel;
    private static volatile ClubPermissionModel permission;

    private AudioClubRole() {
    }

    public static void updatePermission(LiveModel live, ClubPermissionModel permissionModel) {
        liveModel = live;
        permission = permissionModel;
        AudioLogger.log("AudioClubState2", "updatePermission::" + permissionModel);
    }

    /**
     * Drops the permission; the room stays.
     */
    public static void clear() {
        permission = null;
    }

    /**
     * Host or admin (roles 0 to 2), or the room's creator.
     */
    public static boolean isManager() {
        ClubPermissionModel perm = permission;
        if (perm == null) {
            return false;
        }
        return isLiveCreator() || perm.isManager();
    }

    /**
     * The room's owner: role 0 or the room's creator.
     */
    public static boolean isHost() {
        ClubPermissionModel perm = permission;
        if (perm == null) {
            return false;
        }
        return isLiveCreator() || perm.isCreator();
    }

    /**
     * A manager who is not the owner (roles 1 and 2).
     */
    public static boolean isAdmin() {
        return isManager() && !isHost();
    }

    /**
     * The current room is an audio club (语音厅).
     */
    public static boolean isClubMode() {
        LiveModel live = liveModel;
        return live != null && live.isAudioClub();
    }

    /**
     * An audio club room is open and the user's role in it is known.
     */
    public static boolean isClubOpen() {
        return isClubMode() && permission != null;
    }

    private static boolean isLiveCreator() {
        LiveModel live = liveModel;
        return live != null && live.isCreator();
    }
}
