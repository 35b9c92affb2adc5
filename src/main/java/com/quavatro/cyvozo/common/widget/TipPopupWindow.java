/*
 * Shows a short text tip in a non-focusable popup placed below an anchor view and closed on a
 * timer. create builds it from a layout that must hold a TextView with id txt_content. show sets
 * the text, positions the window and posts a delayed dismissal on a Handler that every instance
 * shares. getWidth and getHeight report the measured content size, so a caller can work out
 * offsets before showing.
 */
package com.quavatro.cyvozo.common.widget;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavatro.cyvozo.common.R;

public class TipPopupWindow extends PopupWindow {

    private Activity activity;
    private TextView messageView;
    /**
     * The 3000 ms default is always replaced by the constructor's duration argument.
     */
    private int duration = 3000;
    private View contentView;
    /**
     * Static, so every tip posts its dismissal to the same queue, and a pending dismissal keeps
     * its popup referenced until it fires.
     */
    private static Handler handler = new Handler();

    private TipPopupWindow(Activity activity, int duration, int layoutId, boolean isOutsideTouch, int bgId) {
        super(activity);
        this.activity = activity;
        this.duration = duration;
        LayoutInflater inflater = activity.getLayoutInflater();
        contentView = inflater.inflate(layoutId, null);
        contentView.setBackgroundResource(bgId);
        setContentView(contentView);
        // Null when the layout has no txt_content view, and then setMessage throws.
        messageView = (TextView) contentView.findViewById(R.id.txt_content);
        setAnimationStyle(R.style.popup_tip_animation);
        setClippingEnabled(true);
        // Not focusable, so key input and the keyboard stay with the activity under the tip.
        setFocusable(false);
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(isOutsideTouch);
        setBackgroundDrawable(this.activity.getResources().getDrawable(R.color.inke_color_29));
    }

    public static TipPopupWindow create(Activity activity, int duration, int layoutId, boolean isOutsideTouch, int bgId) {
        return new TipPopupWindow(activity, duration, layoutId, isOutsideTouch, bgId);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    public void show(View anchor, String message, int x, int y) {
        setMessage(message);
        // NO_GRAVITY makes x and y offsets from the window's top-left, and adding the anchor's
        // height drops the tip below it: y 100 with a 40 px anchor shows it at 140.
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y + anchor.getHeight());
        // Each call posts its own dismissal and none is cancelled, so two shows give two timers.
        scheduleDismiss(duration);
    }

    @Override
    public int getWidth() {
        // Measured unconstrained, this returns the content's natural size rather than the
        // WRAP_CONTENT value set in the constructor.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return contentView.getMeasuredWidth();
    }

    @Override
    public int getHeight() {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return contentView.getMeasuredHeight();
    }

    public void setMessage(String text) {
        messageView.setText(text);
    }

    private void scheduleDismiss(int delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissSafely(TipPopupWindow.this);
                dismiss();
            }
        }, delayMillis);
    }

    private static void dismissSafely(PopupWindow window) {
        try {
            // Only a showing window is dismissed, and any exception is printed, not rethrown.
            if ((window != null) && (window.isShowing())) {
                window.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
