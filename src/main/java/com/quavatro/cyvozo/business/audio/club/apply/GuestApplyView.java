/*
 * Screen contract that GuestApplyPresenter drives during a guest's link application: dialog
 * visibility, queue position and count, apply list, divide rate, and the asking, awaiting,
 * started, failure and idle states.
 */
package com.quavatro.cyvozo.business.audio.club.apply;

import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;

import java.util.List;

public interface GuestApplyView {

    void showDialog();

    void showPosition(int myPosition);

    void showMessage(String msg);

    // 更新申请列表
    void showApplyList(List<LinkApplyUserEntity> list);

    void showAskingState();

    void showQueueCount(int size);

    void showIdleState();

    // 显示比例
    void showDivideRate(int dataRate);

    void showLinkStarted();

    void showAwaiting();

    void showFailure();

    void showRequestError();

    void hide();

    boolean isShowing();
}
