/*
 * Contract for a screen that shows a user's profile data and short operation messages.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

public interface UserInfoView {
    /**
     * 设置用户信息
     *
     * @param user 用户model
     */
    void setData(UserModel user);

    /**
     * 显示操作消息
     */
    void showMessage(String message);
}
