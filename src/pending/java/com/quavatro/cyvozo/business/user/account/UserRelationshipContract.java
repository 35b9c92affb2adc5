package com.quavatro.cyvozo.business.user.account;

import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;

import rx.Observable;

public interface UserRelationshipContract {

    interface Model {

        Observable<UserRelationshipEntity> reqFirstPage(int uid, String token, int count, int type, int currentType);

    }

    interface View2 {

        void setData(UserRelationshipEntity entity);

        void appendData(UserRelationshipEntity entity);
    }

    interface Presenter {

        void requestFirstPage(int uid, String token, int count, int type, int currentType);

        void requestNextPage(int uid, String token, int count, int type, int currentType);

        void onDestroy();
    }
}
