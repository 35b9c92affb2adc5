/*
 * loadChatSwitch asks the notify model for the chat switch state. The model answers through
 * switchListener, which hands the int state straight to the view's setChatSwitch, so the view must
 * be usable whenever that answer arrives.
 */
package com.quavatro.cyvozo.business.user.account.presenter;

import com.quavatro.cyvozo.business.user.account.model.IUserNotifyModel;
import com.quavatro.cyvozo.business.user.account.model.UserNotifyModelImpl;
import com.quavatro.cyvozo.business.user.account.ui.view.ChatSwitchListener;

public class UserNotifyPresenter {

    private IUserNotifyModel notifyModel = new UserNotifyModelImpl();
    private ChatSwitchListener view;

    public UserNotifyPresenter(ChatSwitchListener view) {
        this.view = view;
    }

    public void loadChatSwitch() {
        notifyModel.chatSwitchState(switchListener);
    }

    UserNotifyModelImpl.IChatSwitchListener switchListener = new UserNotifyModelImpl.IChatSwitchListener() {
        @Override
        public void getStateSetSwitch(int state) {
            view.setChatSwitch(state);
        }
    };

}
