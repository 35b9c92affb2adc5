/*
 * A touch layer that starts hidden from every constructor. It hides itself when the user presses
 * above its first child, for example a panel placed at its bottom.
 */
package com.quavatro.cyvozo.wall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class EmojiWallControl extends FrameLayout implements EmojiWallCollapsible {

    public EmojiWallControl(Context context) {
        super(context);
        initHidden();
    }

    public EmojiWallControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHidden();
    }

    public EmojiWallControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHidden();
    }

    private void initHidden() {
        setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A tap above the first child hides this view.

        View child = getChildAt(0);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (child != null && child.getTop() > event.getY())
                hide();

            // Every press is consumed, so it never falls through to views underneath. For example,
            // with the child's top at 600 px, a press at y 400 hides the view, while a press at y
            // 700 that the child does not handle is simply swallowed.
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }


    private void hide() {
        setVisibility(GONE);
    }

    public void dismiss() {
        hide();
    }
}
