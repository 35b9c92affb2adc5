/*
 * Describes the data behind a user's home page. It covers the viewed user and whether it is the
 * current user, follow and blacklist flags, server calls returned as Rx Observables of
 * HttpResponse, follow actions, relation cache control and a list of LiveModel records.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.business.user.blacklist.model.RootBlackStateModel;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

import java.util.List;

import rx.Observable;

public interface IUserHomeModel {

    /**
     * DEFAULT and TAB_HOMEPAGE both equal 0, so their values cannot tell them apart.
     */
    public static final int DEFAULT = 0;
    public static final int TAB_HOMEPAGE = 0;
    public static final int TAB_DYNAMIC = 1;

    int getUserId();

    boolean isMySelf();

    boolean isBeFollow();

    boolean isBeLaHeied();

    void setBeLaHeied(boolean beLaHeied);

    boolean isHasLaHei();

    void setHasLaHei(boolean hasLaHei);

    Observable<HttpResponse<RootBlackStateModel>> getStateBlackList();

    Observable<HttpResponse<BaseModel>> popOutBlackList();

    void setUserModel(UserModel user);

    UserModel getUserModel();

    Observable<HttpResponse<UserResultModel>> getUserInfo();

    void getUserRelationWithoutCache();

    void clearUserRelationCache();

    void followUser(UserModel userModel);

    void unfollowUser(UserModel userModel);

    List<LiveModel> getRecordsData();

    int getType();

}
