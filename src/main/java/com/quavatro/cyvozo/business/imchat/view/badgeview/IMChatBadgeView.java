/*
 * Draws a small red rounded label with white text that starts hidden. setTargetView lays it over
 * the top-right corner of a target view. If the target's parent is not a FrameLayout, the target
 * is first wrapped in a new FrameLayout placed in its old slot. setBadgeCount sets the text and
 * visibility. setTargetView can be called again, because it first detaches the badge from its
 * earlier parent.
 */
package com.quavatro.cyvozo.business.imchat.view.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 未读消息角标：挂在目标 View 的右上角，数量为 0 时隐藏，超过 99 显示 "99+"
 */
public class IMChatBadgeView extends TextView {

    public IMChatBadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int padding = dp(4);
        setPadding(padding, 0, padding, 0);
        setMinWidth(dp(16));
        setMinHeight(dp(16));
        GradientDrawable background = new GradientDrawable();
        // The radius is half the 16dp minimum height, so a one-digit badge is a circle and longer
        // text makes a pill.
        background.setCornerRadius(dp(8));
        background.setColor(0xFFFF3B30);
        setBackground(background);
        setVisibility(GONE);
    }

    /**
     * Puts the target into a FrameLayout at its place in the parent and lays this badge over its
     * top-right corner. A target without a parent gets no badge.
     */
    public void setTargetView(View target) {
        // A View can have only one parent, so the badge leaves any earlier target before it is
        // added again.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // A FrameLayout parent can stack the badge directly over the target, so no wrapper is
        // needed.
        if (parent instanceof FrameLayout) {
            parent.addView(this, badgeParams());
            return;
        }
        // The wrapper takes the target's index and layout params, so the parent lays it out
        // exactly where the target was.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        // The target fills the wrapper, keeping the size of its old slot.
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, badgeParams());
    }

    public void setBadgeCount(int count) {
        // Zero and negative counts both clear the text and hide the badge.
        if (count <= 0) {
            setText("");
            setVisibility(GONE);
        } else {
            // 99 still shows as 99. 100 is the first count that shows 99+.
            setText(count > 99 ? "99+" : String.valueOf(count));
            setVisibility(VISIBLE);
        }
    }

    private FrameLayout.LayoutParams badgeParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.END;
        return params;
    }

    /**
     * Converts dp to pixels and truncates. For example, 16dp at density 2.0 gives 32px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
