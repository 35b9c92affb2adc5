/*
 * Adapts switch lookup to an RxJava Func1: given a switch name it asks ServiceInfoManager whether
 * the switch is on, reading the switch value for logged-in users and the default value otherwise.
 */
package com.wellara.chorus.serviceinfo;

import com.wellara.chorus.user.UserManager;

import rx.functions.Func1;

final class SwitchFunc implements Func1<String, Boolean> {
    @Override
    public Boolean call(String name) {
        ServiceInfoManager manager = ServiceInfoManager.getInstance();
        return manager.isSwitchOn(UserManager.getInstance().isLoggedIn(), name);
    }
}
