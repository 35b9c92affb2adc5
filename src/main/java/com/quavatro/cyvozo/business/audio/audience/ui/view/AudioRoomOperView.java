/*
 * Bottom operation bar for the audience room that slides vertically by its own height. Starting
 * chat slides it down out of place over 200 ms, starting like slides it back up over 200 ms, and
 * user link snaps it back instantly.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.base.ui.AudioRoomBaseOperView;

public class AudioRoomOperView extends AudioRoomBaseOperView {
    public AudioRoomOperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // likeImage comes from the base class and may be null; when present it shows the gift icon
        // selector.
        if (this.likeImage != null) {
            this.likeImage.setImageResource(R.drawable.selector_room_gift_icon);
        }
    }

    @Override
    public void onInitChat() {
        //向下移出
        Animation mAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                0, Animation.ABSOLUTE, this.getHeight());
        // Moves from y 0 to y getHeight(). Fill-after keeps it drawn there, though a view
        // animation does not move the view's layout bounds.
        mAnim.setDuration(200);
        mAnim.setFillAfter(true);
        this.startAnimation(mAnim);
    }

    @Override
    public void onInitLike() {
        Animation mAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                this.getHeight(), Animation.ABSOLUTE, 0);
        mAnim.setDuration(200);
        mAnim.setFillAfter(true);
        this.startAnimation(mAnim);
    }

    @Override
    public void onInitUserLink() {
        Animation mAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                this.getHeight(), Animation.ABSOLUTE, 0);
        // Same path as onInitLike, but duration 0 places it back at once without a visible slide.
        mAnim.setDuration(0);
        mAnim.setFillAfter(true);
        this.startAnimation(mAnim);
    }

    /**
     * Both touch overrides only delegate to the base class.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
