/*
 * Declares the model, view and presenter roles of a user-relationship list. The presenter's page
 * loads take the same five arguments as the model's request, and results reach the view as a
 * UserRelationshipEntity.
 */
package com.quavatro.cyvozo.business.user.account;

import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;

import rx.Observable;

public interface UserRelationshipContract {

    interface Model {

        Observable<UserRelationshipEntity> reqFirstPage(int uid, String token, int count, int type, int currentType);

    }

    interface View2 {

        void setData(UserRelationshipEntity entity);

        void showRelationship(UserRelationshipEntity entity);
    }

    interface Presenter {

        void loadFirstPage(int uid, String token, int count, int type, int currentType);

        void loadNextPage(int uid, String token, int count, int type, int currentType);

        void refresh();
    }
}
