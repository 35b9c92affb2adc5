package com.quavatro.cyvozo.room.msg.presenter.contract;

import android.app.Activity;
import android.view.View;

public interface RoomMsgHost {
    Activity getActivity2();

    boolean isRoomVisible();

    String getLiveId();

    String getShowId();

    View getAnchorView();
}
