package com.quavatro.cyvozo.mechanism;

import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;

/**
 * The room admins of the current room. The room module registers its implementation with the
 * ServiceCenter; without one there are no admins.
 */
public interface AdminManager {

    static AdminManager getInstance() {
        AdminManager manager = ServiceCenter.get(AdminManager.class);
        return manager != null ? manager : None.INSTANCE;
    }

    ArrayList<UserModel> getAdminList();

    boolean isAdmin(int uid);

    void removeAdmin(int uid, String liveId);

    void refreshAdminList();

    int getLimitCount();

    /**
     * Whether the current user is an admin of the room.
     */
    default boolean isAdmin() {
        return isAdmin(UserManager.getInstance().getUid());
    }

    default void loadAdminList() {
        refreshAdminList();
    }

    default int getMaxAdminCount() {
        return getLimitCount();
    }

    /**
     * No room module: no admins.
     */
    final class None implements AdminManager {
        static final None INSTANCE = new None();

        @Override
        public ArrayList<UserModel> getAdminList() {
            return new ArrayList<>();
        }

        @Override
        public boolean isAdmin(int uid) {
            return false;
        }

        @Override
        public void removeAdmin(int uid, String liveId) {
        }

        @Override
        public void refreshAdminList() {
        }

        @Override
        public int getLimitCount() {
            return 0;
        }
    }
}
