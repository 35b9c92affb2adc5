/*
 * Drives a paged following list. bind supplies the view and the shared item list, loadFirstPage
 * resets that list and requests the first 20 followings, and loadNextPage requests the next 20
 * from where the list ends. Results are appended as ListItem rows, and the view is told to
 * refresh, show its empty state or toggle load-more.
 */
package com.quavatro.cyvozo.business.user.follow.presenter;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.business.user.follow.model.FollowingRemote;
import com.quavatro.cyvozo.business.user.follow.model.FollowingRemoteModel;
import com.quavatro.cyvozo.business.user.follow.ui.view.FollowView;
import com.quavatro.cyvozo.mechanism.http.ResultCallback;

import java.util.ArrayList;

public class FollowListPresenter {


    private String uid;
    private FollowingRemote model = new FollowingRemoteModel();
    private ArrayList<ListItem> items;
    private FollowView view;
    /**
     * Must run before either load method; items is filled in place, so the caller sees each change
     * through its own reference.
     */
    public void bind(FollowView view, ArrayList<ListItem> items) {
        this.view = view;
        this.items = items;
    }

    /**
     * Stores uid for later pages; a failed request and an empty first page both end in showEmpty.
     */
    public void loadFirstPage(String uid) {
        this.uid = uid;
        clearItems();
        model.fetchFollowings(uid, 0, 20, new ResultCallback() {
            @Override
            public void onStart() {
                view.showLoadingView();
            }

            @Override
            public void onResult(Object result, int code) {
                    view.hideLoadingView();
                    if (code == 0) {
                        ArrayList<UserFollowingOrFanModel> followings = (ArrayList<UserFollowingOrFanModel>) result;
                        if (followings.size() > 0) {
                            appendItems(followings);
                            view.refreshList();
                        } else {
                            view.showEmpty();
                        }
                    } else {
                        view.showEmpty();
                    }
            }
        });
    }






    public void loadNextPage() {
        // The offset is the number of items already held (for example, 20 after a full first
        // page), so paging follows the list's size; uid comes from loadFirstPage.
        model.fetchFollowings(this.uid, this.items.size(), 20, new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Object result, int code) {
               if(code == 0) {
                        ArrayList<UserFollowingOrFanModel> followings = (ArrayList<UserFollowingOrFanModel>) result;
                        if (followings.size() > 0) {
                            appendItems(followings);
                            view.refreshList();
                            // Load-more stays on after any non-empty page and turns off after an
                            // empty page or a failed request.
                            view.setLoadMoreEnabled(true);
                        } else {
                            view.setLoadMoreEnabled(false);
                        }
                    } else {
                       view.setLoadMoreEnabled(false);
               }
            }
        });
    }

    private void clearItems() {
        // refreshList runs even when nothing was cleared, so the view always redraws the reset
        // list.
        if (items != null && items.size() > 0) {
            items.clear();
        }
        view.refreshList();
    }

    /**
     * Append items to list in presenter
     */
    private void appendItems(ArrayList<UserFollowingOrFanModel> sourceList) {
        if(sourceList ==null)return;
        int size = sourceList.size();
        for (int i = 0; i < size; i++) {
              // Each entry is wrapped in a ListItem with the int 0.
              items.add(new ListItem(0, sourceList.get(i)));

        }
    }
}
