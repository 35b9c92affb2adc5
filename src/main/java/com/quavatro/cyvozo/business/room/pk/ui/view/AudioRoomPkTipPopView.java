/*
 * Shows the PK tip as a small transparent popup near the bottom-right of the anchor's window, and
 * plays the tip animations while it is visible. Clicking the content closes it, and each
 * successful show is reported to RoomPkManager.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.business.room.pk.RoomPkManager;
import com.quavatro.cyvozo.logger.AppLogger;

public class AudioRoomPkTipPopView extends PopupWindow {
    Activity activity;
    private AudioRoomPkTipContentView contentView;

    public AudioRoomPkTipPopView(Context context) {
        super(context);
        // The context must be an Activity, because any other kind of context fails this cast.
        activity = (Activity) context;
        initPopup();
    }

    private void initPopup() {
        setClippingEnabled(true);
        // Not focusable, so the window beneath keeps key input while the tip is open.
        setFocusable(false);
        setWidth(DensityUtil.dp2px(activity, 104.0f));
        setHeight(DensityUtil.dp2px(activity, 100.0f));
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contentView = new AudioRoomPkTipContentView(activity);
        contentView.setOnClickListener(this::onContentClick);
        setContentView(contentView);
    }

    private void onContentClick(View v) {
        this.dismiss();
    }

    public void showAtAnchor(View anchorView) {
        // A popup already on screen is left alone, so the animations and markPopShown run once per
        // showing.
        if (isShowing()) {
            return;
        }
        try {
            // With bottom-right gravity, this places the popup 148dp in from the right edge, and
            // the negative y offset moves it 4dp down. markPopShown runs only if this call does
            // not throw.
            showAtLocation(anchorView,
                    Gravity.BOTTOM | Gravity.RIGHT,
                    DensityUtil.dp2px(activity, 148f),
                    -DensityUtil.dp2px(activity, 4f));
            if (contentView != null) {
                contentView.startAnimations();
            }
            RoomPkManager.getInstance().markPopShown();
        } catch (Exception e) {
            AppLogger.e("show exception");
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Returning early when the popup is not showing keeps repeated dismiss calls away from the
        // animators.
        if (!isShowing()) {
            return;
        }
        try {
            super.dismiss();
            if (contentView != null) {
                contentView.stopAnimations();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
