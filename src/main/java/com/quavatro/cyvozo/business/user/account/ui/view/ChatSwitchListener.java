/*
 * Declares one callback that receives an int state; UserSettingView implements it and ignores the
 * value.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

public interface ChatSwitchListener {

    void setChatSwitch(int chatSwitch);
}
