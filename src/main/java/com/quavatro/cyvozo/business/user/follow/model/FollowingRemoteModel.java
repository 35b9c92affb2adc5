/*
 * Adapts the FollowRepository observable of followings to the ResultCallback style: the callback
 * starts before the request, then receives the list with code 0, or null with code -1.
 */
package com.quavatro.cyvozo.business.user.follow.model;

import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository;
import com.quavatro.cyvozo.mechanism.http.ResultCallback;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class FollowingRemoteModel implements FollowingRemote {

    @Override
    public void fetchFollowings(String uid, int offset, int num, final ResultCallback callback) {
        // onStart runs on the calling thread before subscribing, so a loading view appears before
        // any result arrives.
        callback.onStart();
        // observeOn moves every result and error delivery to the Android main thread, where the
        // callbacks may touch views.
        FollowRepository.getInstance().getFollowings(uid, offset, num).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                callback.onResult(null,-1);
            }

            @Override
            public void onNext(Object result) {
                deliverList((List<UserFollowingOrFanModel>) result);
            }

            public void deliverList(List<UserFollowingOrFanModel> list) {
                callback.onResult(list, 0);
            }
        });

    }
}
