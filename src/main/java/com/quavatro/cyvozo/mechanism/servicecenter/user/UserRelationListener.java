/*
 * Groups two callback contracts. One delivers a loaded UserRelationModel or an error code with a
 * message. The other reports the start of a follow-status check, its boolean result, or a failure.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.user;

public interface UserRelationListener {

    interface RelationCallback {
        void onRelationLoaded(UserRelationModel model);

        void onRelationError(int errorCode, String errorString);
    }

    interface FollowStatusCallback {
        void onStart();

        void onFollowStatus(boolean isFollowed);

        void onFail();
    }
}
