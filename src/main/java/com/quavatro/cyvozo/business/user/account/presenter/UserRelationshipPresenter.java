/*
 * Loads pages of a user's relationship list for a given type and passes them to the view,
 * delivering results on the Android main thread. loadFirstPage replaces the shown data through
 * setData, and loadNextPage adds to it through showRelationship. Both call the same model request
 * and differ only in how the result is delivered. Each kind keeps a single Subscription: starting
 * a new request of that kind unsubscribes the previous one, and refresh cancels both kinds.
 */
package com.quavatro.cyvozo.business.user.account.presenter;

import com.quavatro.cyvozo.business.user.account.UserRelationshipContract;
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;
import com.quavatro.cyvozo.business.user.account.model.UserRelationshipModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 用户关注/粉丝
 */
public class UserRelationshipPresenter implements UserRelationshipContract.Presenter {

    private UserRelationshipContract.View2 view;
    private UserRelationshipContract.Model model;

    /**
     * Non-null while a first-page request is pending; it is cleared after a non-null result or an
     * error.
     */
    private Subscription reqFirstSubscription = null;
    private Subscription reqMoreSubscription = null;

    public UserRelationshipPresenter(UserRelationshipContract.View2 view) {
        this.view = view;
        this.model = new UserRelationshipModel();
    }

    @Override
    public void loadFirstPage(final int uid, final String type, int cursor, int count, final int page) {
        // Cancels the earlier first-page request so that a slow older response can't replace the
        // newer data.
        if (reqFirstSubscription != null) {
            reqFirstSubscription.unsubscribe();
            reqFirstSubscription = null;
        }

        reqFirstSubscription = model.reqFirstPage(page, type, cursor, count, uid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<UserRelationshipEntity>("UserRelationshipPresenter -> reqFirstPage") {
                    @Override
                    public void onNext(UserRelationshipEntity userList) {
                        handleFirstPage(userList);
                    }

                    public void handleFirstPage(UserRelationshipEntity userList) {
                        // A null result still reaches the view, as setData(null), but the
                        // subscription reference is not cleared on this path.
                        if (userList == null) {
                            view.setData(null);
                            return;
                        }
                        view.setData(userList);
                        if (reqFirstSubscription != null) {
                            reqFirstSubscription = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base subscriber handles the error first; clearing the reference
                        // afterwards means a later refresh has nothing left to cancel.
                        super.onError(e);
                        if (reqFirstSubscription != null) {
                            reqFirstSubscription = null;
                        }
                    }
                });
    }

    @Override
    public void loadNextPage(final int uid, final String type, int cursor, int count, int page) {
        // A new next-page load cancels the one still in flight, so the same page is not appended
        // twice.
        if (reqMoreSubscription != null) {
            reqMoreSubscription.unsubscribe();
        }
        // Uses the same model call as the first page; which slice comes back depends only on the
        // caller's cursor, count and page.
        reqMoreSubscription = model.reqFirstPage(page, type, cursor, count, uid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<UserRelationshipEntity>("UserRelationshipPresenter -> reqMorePage") {
                    @Override
                    public void onNext(UserRelationshipEntity userList) {
                        handleMorePage(userList);
                    }

                    public void handleMorePage(UserRelationshipEntity userList) {
                        // A null next page is dropped without telling the view, and the reference
                        // stays set.
                        if (userList == null) {
                            return;
                        }
                        view.showRelationship(userList);
                        if (reqMoreSubscription != null) {
                            reqMoreSubscription = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (reqMoreSubscription != null) {
                            reqMoreSubscription = null;
                        }
                    }
                });
    }

    @Override
    public void refresh() {
        if (reqFirstSubscription != null) {
            reqFirstSubscription.unsubscribe();
            reqFirstSubscription = null;
        }

        if (reqMoreSubscription != null) {
            reqMoreSubscription.unsubscribe();
            reqMoreSubscription = null;
        }
    }
}
