/*
 * Wraps the relationship-list request for the contract's Model, turning each HTTP response into
 * its UserRelationshipEntity.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.business.user.account.UserRelationshipContract;
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 用户关系数据
 */
public class UserRelationshipModel implements UserRelationshipContract.Model {

    /**
     * 请求首页分页列表
     */
    @Override
    public Observable<UserRelationshipEntity> reqFirstPage(int page, String relationType, int start, int end, int id) {
        // observeOn moves the map and everything downstream onto the io scheduler.
        return UserNotifyModelImpl.getRelationshipList(page,relationType,start,end,id)
                .observeOn(Schedulers.io()).map(httpResponse -> {
                    if (httpResponse!= null && httpResponse.isSuccess() && httpResponse.getResultEntity() != null) {
                        return httpResponse.getResultEntity();
                    }
                    // A null response, a failed call or a missing result all emit null, so
                    // subscribers must check for null.
                    return null;
                });
    }

}
