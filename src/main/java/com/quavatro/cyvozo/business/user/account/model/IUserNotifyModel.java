/*
 * Contract for switching chat by a type string and querying its state. Both methods report through
 * a UserNotifyModelImpl.IChatSwitchListener.
 */
package com.quavatro.cyvozo.business.user.account.model;

public interface IUserNotifyModel {
    void chatSwitch(String type, UserNotifyModelImpl.IChatSwitchListener listener);

    void chatSwitchState(UserNotifyModelImpl.IChatSwitchListener listener);
}
