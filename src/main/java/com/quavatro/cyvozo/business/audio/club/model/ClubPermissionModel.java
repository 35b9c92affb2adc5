/*
 * Role-based permission record for a target user.
 */
package com.quavatro.cyvozo.business.audio.club.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class ClubPermissionModel implements ProguardKeep {

    public int to_uid;
    public int role = -1; // 权限类型，-1-未知，0-群主，0~2-管理角色，3-离线主播
    public int[] permit;


    /**
     * Roles 0, 1 and 2 count as manager, so the creator is also a manager; the default of -1 makes
     * every check false.
     */
    public boolean isManager() {
        return role == 0 ||
                role == 1 ||
                role == 2;
    }


    public boolean isCreator() {
        return role == 0;
    }

    public boolean isOfflineHost() {
        return role == 3;
    }

    @Override
    public String toString() {
        return "role " + role + " ;touid = " + to_uid;
    }
}
