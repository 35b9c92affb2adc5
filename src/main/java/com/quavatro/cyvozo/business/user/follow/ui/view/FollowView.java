/*
 * Callbacks a list presenter uses to drive its screen: refreshing rows, toggling load-more, and
 * showing loading or empty states.
 */
package com.quavatro.cyvozo.business.user.follow.ui.view;

public interface FollowView {
    void refreshList();

    void setLoadMoreEnabled(boolean bEnable);

    void showLoading();

    void showEmpty();

    void showLoadingView();

    void hideLoadingView();
}
