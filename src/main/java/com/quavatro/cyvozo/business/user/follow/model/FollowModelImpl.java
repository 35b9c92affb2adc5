/*
 * Empty implementation of the FollowModel interface, which declares no methods.
 */
package com.quavatro.cyvozo.business.user.follow.model;

import com.quavatro.cyvozo.business.user.follow.presenter.FollowContract;

public class FollowModelImpl implements FollowContract.FollowModel{
}
