/*
 * Contract for the home-page edit model: three profile field updates that return nothing, a
 * user-info fetch returned as an Observable, and access to a held UserModel. Update outcomes come
 * only through the implementation's own callbacks.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;

public interface IEditHomePageModel {
    /**
     * 更新到服务器的用户昵称
     *
     * @param name 新的用户名
     */
    void updateUserNickName(String name);

    void updateUserProfession(String name);

    void updateUserDescription(String des);

    Observable<ModelHttpResponse<UserResultModel>> getUserInfo();

    /**
     * 返回用户
     */
    UserModel getUser();
}
