/*
 * Groups the model and view interfaces for the follow feature; both declare nothing.
 */
package com.quavatro.cyvozo.business.user.follow.presenter;

public interface FollowContract {

    interface FollowModel {

    }

    interface FollowView {

    }
}
