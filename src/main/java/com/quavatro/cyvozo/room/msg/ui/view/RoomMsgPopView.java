package com.quavatro.cyvozo.room.msg.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.room.msg.model.IMRoomPopMsg;

public class RoomMsgPopView extends PopupWindow {


    RoomMsgContentView contentView;

    Activity activity;

    public RoomMsgPopView(Context context) {
        super(context);
        activity = (Activity) context;
        setupWindow();
    }

    private void setupWindow() {
        this.setAnimationStyle(R.style.inke_room_msg_style);
        // clip to screen
        setClippingEnabled(true);
        setFocusable(false);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0));
        contentView = new RoomMsgContentView(activity, () -> this.dismissSelf());
        setContentView(contentView);
    }

    private void dismissSelf() {
        this.dismiss();
    }

    public void showAt(View anchor) {
        if (this.isShowing()) {
            return;
        }

        try {
            showAsDropDown(anchor, 0, -DensityUtil.dip2px(activity, 85.0F), Gravity.RIGHT);
        } catch (Exception e) {
            AppLogger.e("show exception");
            e.printStackTrace();
        }
    }

    public void showMsg(IMRoomPopMsg msg) {
        if (contentView != null) {
            contentView.showMsg(msg);
        }
    }

    @Override
    public void dismiss() {
        if (!this.isShowing()) {
            return;
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
