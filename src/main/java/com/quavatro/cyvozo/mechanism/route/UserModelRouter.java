/*
 * Forwards each user model it receives to the default EventBus as a UserInfo event.
 */
package com.quavatro.cyvozo.mechanism.route;

import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.event.UserInfo;
import com.quavatro.cyvozo.mechanism.servicecenter.userinfo.UserModelCallback;

import de.greenrobot.event.EventBus;

public class UserModelRouter implements UserModelCallback {

    @Override
    public void onUser(UserModel user) {
        // Delivery goes to whichever subscribers are registered on the default bus when this
        // posts.
        EventBus.getDefault().post(new UserInfo(user));
    }
}
