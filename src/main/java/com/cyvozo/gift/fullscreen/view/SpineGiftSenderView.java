/*
 * Shows a banner with a sender name and a gift count. showGift fills the texts, measures the name
 * and starts a 2 s slide from beyond the right screen edge to 20 px together with a 2 s fade-in;
 * hide cancels both and, if the container is visible, slides it left off screen over 1 s and then
 * makes it invisible. The animator fields are shared between the two calls, so each can cancel
 * what the other started.
 */
package com.cyvozo.gift.fullscreen.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.cyvozo.gift.R;
import com.cyvozo.gift.common.GiftTextUtil;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.widget.ScreenUtil;

public class SpineGiftSenderView extends CustomBaseViewRelative {

    private View container;
    private TextView senderName;
    private TextView numPrefix;
    private TextView sendNum;
    ObjectAnimator slideAnimator;
    private ObjectAnimator fadeAnimator;
    private ObjectAnimator exitAnimator;

    public SpineGiftSenderView(Context context) {
        super(context);
    }

    public SpineGiftSenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_spine_sender;
    }

    @Override
    protected void initViews() {
        container = findViewById(R.id.spine_sender_container);
        senderName = (TextView) findViewById(R.id.spine_sender);
        numPrefix = (TextView) findViewById(R.id.spine_send_num_x);
        sendNum = (TextView) findViewById(R.id.spine_send_num);
    }

    public void showGift(String sender, final String num) {
        // An empty sender or count leaves the banner untouched.
        if (GiftTextUtil.isEmpty(sender) || GiftTextUtil.isEmpty(num)) {
            return;
        }
        // Undo a hideNumber from an earlier call before deciding again whether to hide the count.
        if (numPrefix.getVisibility() == View.GONE) {
            numPrefix.setVisibility(View.VISIBLE);
        }
        if (sendNum.getVisibility() == View.GONE) {
            sendNum.setVisibility(View.VISIBLE);
        }
        // A count of 0 hides the prefix and number views for this banner.
        if (num.equals("0") || StringUtils.isEmpty(num)) {
            hideNumber();
        }

        senderName.setText(sender);

        sendNum.setText(num + " ");
        // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the name's natural
        // width; both slide distances depend on it.
        senderName.measure(0, 0);
        if (exitAnimator != null) {
            // Cancelling a running exit also fires its end listener, making the container
            // invisible; the new slide's start listener makes it visible again.
            exitAnimator.cancel();
        }

        // 从屏幕右侧外滑入
        slideAnimator = ObjectAnimator.ofFloat(container, View.TRANSLATION_X
                , ScreenUtil.getScreenWidth(getContext()) + senderName.getMeasuredWidth() + (int) (AndroidUnit.DP.toPx(100) + 0.5f),
                20f);
        // Example: screen 1080 px, name 200 px and 100 dp at density 3 (300 px after rounding)
        // give a start of 1580 px, fully past the right edge.
        slideAnimator.setInterpolator(new DecelerateInterpolator());
        slideAnimator.setDuration(2000);
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The container becomes visible only once the slide starts.
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        slideAnimator.start();
        fadeAnimator = ObjectAnimator.ofFloat(container, View.ALPHA, 0f, 1f);
        fadeAnimator.setInterpolator(new DecelerateInterpolator());
        fadeAnimator.setDuration(2000);
        fadeAnimator.start();
    }

    public void hide() {
        if (fadeAnimator != null)
            fadeAnimator.cancel();

        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        if (container == null)
            return;

        // An invisible container, never shown or already slid out, gets no exit animation.
        if (container.getVisibility() == View.VISIBLE) {
            // 向屏幕左侧外滑出
            exitAnimator = ObjectAnimator.ofFloat(container, View.TRANSLATION_X
                    , 20f, -senderName.getMeasuredWidth() - (int) (AndroidUnit.DP.toPx(100) + 0.5f));
            // With the same numbers the exit ends at -500 px, so the name plus 100 dp clears the
            // left edge.
            exitAnimator.setInterpolator(new DecelerateInterpolator());
            exitAnimator.setDuration(1000);
            exitAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (container != null) {
                        container.setVisibility(View.INVISIBLE);
                    }
                }


                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            exitAnimator.start();
        }
    }

    public void hideNumber() {
        // GONE takes both views out of layout; the next showGift restores them before checking the
        // count again.
        numPrefix.setVisibility(View.GONE);
        sendNum.setVisibility(View.GONE);
    }
}
