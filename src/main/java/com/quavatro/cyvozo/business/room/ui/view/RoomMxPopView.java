package com.quavatro.cyvozo.business.room.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.business.room.MxManager;
import com.quavatro.cyvozo.logger.AppLogger;

/**
 * The one-time newcomer ("mx") tip of the audio room: a bubble above the anchor view that points
 * to the newcomer chat page. Showing it records the tip with MxManager, so it appears once;
 * a tap or 3 seconds close it.
 */
public class RoomMxPopView extends PopupWindow {

    private static final long AUTO_DISMISS_MS = 3000L;

    private final Activity activity;
    private final Runnable autoDismiss = this::dismiss;

    public RoomMxPopView(Activity activity) {
        super(activity);
        this.activity = activity;
        TextView tip = new TextView(activity);
        tip.setText(R.string.room_mx_pop_tip);
        tip.setTextColor(Color.WHITE);
        tip.setTextSize(13);
        int padH = DensityUtil.dp2px(activity, 12f);
        int padV = DensityUtil.dp2px(activity, 8f);
        tip.setPadding(padH, padV, padH, padV);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE6FF6A8B);
        bg.setCornerRadius(DensityUtil.dp2px(activity, 16f));
        tip.setBackground(bg);
        tip.setOnClickListener(v -> dismiss());
        setContentView(tip);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(false);
    }

    /**
     * Shows the bubble above the anchor (start-aligned). Ignored while showing, without an anchor or
     * when the activity is finishing.
     */
    public void show(View anchor) {
        if (isShowing() || anchor == null || activity == null || activity.isFinishing()) {
            return;
        }
        try {
            View content = getContentView();
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            int y = location[1] - content.getMeasuredHeight() - DensityUtil.dp2px(activity, 4f);
            showAtLocation(anchor, Gravity.START | Gravity.TOP, location[0], Math.max(y, 0));
            MxManager.getInstance().markPopShown();
            content.postDelayed(autoDismiss, AUTO_DISMISS_MS);
        } catch (Exception e) {
            AppLogger.error(e, "RoomMxPopView show failed");
        }
    }

    @Override
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        getContentView().removeCallbacks(autoDismiss);
        try {
            super.dismiss();
        } catch (Exception e) {
            AppLogger.error(e, "RoomMxPopView dismiss failed");
        }
    }
}
