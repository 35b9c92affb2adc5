/*
 * Pairs a FollowView passed to the constructor with a FollowModelImpl that it creates itself; it
 * declares no methods of its own.
 */
package com.quavatro.cyvozo.business.user.follow.presenter;

import com.quavatro.cyvozo.business.user.follow.model.FollowModelImpl;

public class FollowMediator {

    private FollowContract.FollowView view;
    private FollowContract.FollowModel model = new FollowModelImpl();

    public FollowMediator(FollowContract.FollowView view) {
        this.view = view;
    }
}
