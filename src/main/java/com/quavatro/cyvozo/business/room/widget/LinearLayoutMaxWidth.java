/*
 * A LinearLayout that limits its measured width to a pixel cap, computed as the shorter screen
 * side times the public chat width ratio from ChatterConfig. Both constructors compute the cap.
 * setRoomPublicChatMaxWidth can replace it, and onMeasure rewrites the parent's width spec before
 * delegating.
 */
package com.quavatro.cyvozo.business.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.mechanism.chatter.ChatterConfig;

public class LinearLayoutMaxWidth extends LinearLayout {
    int screenMinSize;
    int defaultMaxWidth;
    private int roomPublicChatMaxWidth;

    public LinearLayoutMaxWidth(Context context, AttributeSet attrs) {
        super(context, attrs);


        // Takes the shorter display side, so the cap is the same in portrait and landscape; for
        // example, 1080x1920 gives 1080.
        screenMinSize = AppContext.getDisplayMetrics().widthPixels > AppContext.getDisplayMetrics().heightPixels ? AppContext.getDisplayMetrics().heightPixels
                : AppContext.getDisplayMetrics().widthPixels;

        // Example: 1080 times a ratio of 0.75 gives 810 px. defaultMaxWidth keeps this value even
        // after roomPublicChatMaxWidth is overwritten.
        roomPublicChatMaxWidth = defaultMaxWidth = (int) (screenMinSize * ChatterConfig.getPublicChatWidthRatio());
    }

    public LinearLayoutMaxWidth(Context context) {
        super(context);
        screenMinSize = AppContext.getDisplayMetrics().widthPixels > AppContext.getDisplayMetrics().heightPixels ? AppContext.getDisplayMetrics().heightPixels
                : AppContext.getDisplayMetrics().widthPixels;

        roomPublicChatMaxWidth = defaultMaxWidth = (int) (screenMinSize * ChatterConfig.getPublicChatWidthRatio());
    }


    /**
     * The new cap is used on the next measure pass; this method does not request a layout itself.
     */
    public void setRoomPublicChatMaxWidth(int maxWidth) {
        this.roomPublicChatMaxWidth = maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caps the width at roomPublicChatMaxWidth while keeping the parent's size limit and mode
        int parentMode = MeasureSpec.getMode(widthMeasureSpec);
        int parentSize = MeasureSpec.getSize(widthMeasureSpec);
        // With cap 810, an EXACTLY 1000 spec becomes EXACTLY 810, AT_MOST 600 stays AT_MOST 600,
        // and UNSPECIFIED becomes AT_MOST 810.
        super.onMeasure(
                parentMode == MeasureSpec.UNSPECIFIED
                        ? MeasureSpec.makeMeasureSpec(roomPublicChatMaxWidth, MeasureSpec.AT_MOST)
                        : MeasureSpec.makeMeasureSpec(Math.min(parentSize, roomPublicChatMaxWidth), parentMode),
                heightMeasureSpec);

    }

}
