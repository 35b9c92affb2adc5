/*
 * Keeps the current room's live model and the user's permission model in static fields.
 * setPermission stores both and sets the room manager's chat and kick forbidden flags from
 * isManager. Being the live model's creator makes both isManager and isCreator true, but only
 * while a permission model is set.
 */
package com.quavatro.cyvozo.business.audio.club;

import com.quavatro.cyvozo.business.audio.club.model.ClubPermissionModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.RoomManagerHolder;

public class ClubPermissionManager {
    public static String TAG = "ClubPermissionManager";
    private static LiveModel liveModel;
    private static ClubPermissionModel permissionModel;

    public static void setPermission(LiveModel live, ClubPermissionModel perm) {
        liveModel = live;
        permissionModel = perm;
        if (permissionModel != null) {
            AudioLogger.log(TAG, "setPermission::" + permissionModel.toString());
        } else {
            AudioLogger.log(TAG, "setPermission::null");
        }
        if (isManager()) {
            RoomManagerHolder.getRoomManager().setChatForbidden(true);
            RoomManagerHolder.getRoomManager().setKickForbidden(true);
        } else {
            RoomManagerHolder.getRoomManager().setChatForbidden(false);
            RoomManagerHolder.getRoomManager().setKickForbidden(false);
        }
    }

    public static void clear() {
        permissionModel = null;
    }

    public static boolean isManager() {
        // A missing permission model overrides the live model, so after clear both checks return
        // false even for the room's creator.
        if (permissionModel == null) return false;
        if (isLiveCreator()) {
            return true;
        }
        return permissionModel.isManager();
    }

    public static boolean isCreator() {
        if (permissionModel == null) return false;
        if (isLiveCreator()) {
            return true;
        }
        return permissionModel.isCreator();
    }

    private static boolean isLiveCreator() {
        return liveModel != null && liveModel.isCreator();
    }
}
