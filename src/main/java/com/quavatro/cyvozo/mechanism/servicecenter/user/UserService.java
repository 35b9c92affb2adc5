package com.quavatro.cyvozo.mechanism.servicecenter.user;

/**
 * Callbacks of the user relation service.
 */
public interface UserService {

    /**
     * Progress of a follow or unfollow request, see {@link UserRelationListener.FollowStatusCallback}.
     */
    interface FollowListener extends UserRelationListener.FollowStatusCallback {
    }

    /**
     * The relation between the current user and another one, or why it could not be loaded.
     */
    interface RelationListener {
        void onSuccess(UserRelationModel result);

        void onFail(int code, String msg);
    }
}
