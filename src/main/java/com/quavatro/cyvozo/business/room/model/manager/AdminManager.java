/*
 * Contract for a room's admins: a feature switch, the admin list with its count limit, appointing,
 * removing and checking admins by uid, and the viewer's own admin permission.
 */
package com.quavatro.cyvozo.business.room.model.manager;

import android.content.Context;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

/**
 * 房管管理：房管列表、任命、撤销与权限开关
 */
public interface AdminManager {

    boolean isAdminEnabled();

    void setAdminEnabled(boolean adminEnabled);

    int getLimitCount();

    ArrayList<UserModel> getAdminList();

    void addAdmin(Context context, int uid, String live_id);

    void removeAdmin(int uid, String live_id);

    void refreshAdminList();

    boolean isAdmin(int uid);

    void setAdminPermission(boolean has);

    boolean getAdminPermission();
}
