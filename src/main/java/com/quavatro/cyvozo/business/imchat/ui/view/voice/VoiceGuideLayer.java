/*
 * Overlay shown while a voice clip is recorded, inflated from voice_layout. The ring drawable sits
 * behind the wave image and the bar drawable behind the time text. show resets colors, adds the
 * layer to the given parent, slides the inner container up and fades the background in. dismiss
 * cancels those animations and removes the layer. In between, setIsCanceling and updateTime switch
 * texts and colors, and the nearLimit flag sets the priority: canceling first, then the last ten
 * seconds before maxVoiceLength, then normal.
 */
package com.quavatro.cyvozo.business.imchat.ui.view.voice;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.ContextUtils;

public class VoiceGuideLayer extends LinearLayout {

    /**
     * One dp in px, used to scale the slide distance.
     */
    private static final float unitDp = DensityUtil.dpToPx(ContextUtils.getContext(), 1);
    private static final int pinkColor = Color.parseColor("#FF6793");
    private static final int redColor = Color.parseColor("#FF506D");

    private TextView timeTipsView, voiceTipsView;
    private ImageView waveView;
    /**
     * parentView is kept from the last show so detach knows where to remove the layer from.
     */
    private ViewGroup container, parentView;

    private PulseRingDrawable waveDrawable;
    private BarWaveDrawable barDrawable;

    private ViewPropertyAnimator slideAnimator;
    private ValueAnimator colorAnimator;

    private long maxVoiceLength;

    /**
     * Set once the time reaches ten seconds before the limit, and kept until the next show resets
     * it.
     */
    private boolean nearLimit;

    public VoiceGuideLayer(Context context) {
        super(context);
        init(context, null);
    }

    public VoiceGuideLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VoiceGuideLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.voice_layout, this);
        setOrientation(VERTICAL);
        // Overwritten on every show: reset sets it transparent, then the color animator moves it
        // toward white.
        setBackgroundColor(Color.BLUE);

        waveView = (ImageView) findViewById(R.id.voice_wave);
        container = (ViewGroup) findViewById(R.id.voice_container);
        timeTipsView = (TextView) findViewById(R.id.time_tips);
        voiceTipsView = (TextView) findViewById(R.id.voice_tips);

        // 中间的水波纹
        waveDrawable = new PulseRingDrawable(pinkColor, redColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // setBackground exists from API 16; older releases use setBackgroundDrawable.
            waveView.setBackground(waveDrawable);
        } else {
            waveView.setBackgroundDrawable(waveDrawable);
        }

        // 柱状图
        barDrawable = new BarWaveDrawable(pinkColor, redColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The bars draw behind the text, so the bars and the running time share one view.
            timeTipsView.setBackground(barDrawable);
        } else {
            timeTipsView.setBackgroundDrawable(barDrawable);
        }
        timeTipsView.setTextColor(pinkColor);
    }

    public void setMaxVoiceLength(long maxVoiceLength) {
        this.maxVoiceLength = maxVoiceLength;
    }

    public void show(ViewGroup parentView, ViewGroup.LayoutParams lp) {
        // Runs before attaching so the layer never appears with the colors or offset of a previous
        // take.
        reset();
        attachTo(parentView, lp);
        // Slides the container up 8 dp over 500 ms; reset has returned it to 0 first, so each show
        // starts from the same place.
        slideAnimator = container.animate().translationY(-unitDp*8).setDuration(500).setInterpolator(new DecelerateInterpolator());
        slideAnimator.start();

        // Fades the layer's background toward white over 400 ms, applying each evaluated ARGB
        // value in the listener below.
        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), Color.parseColor("#00ffffff"), Color.WHITE);
        colorAnimator.setDuration(400);
        colorAnimator.setInterpolator(new DecelerateInterpolator());
        ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                VoiceGuideLayer.this.setBackgroundColor((int)animation.getAnimatedValue());
            }
        };

        colorAnimator.addUpdateListener(listener);
        colorAnimator.start();
    }

    public void dismiss() {
        // Both animators are null until the first show, hence the checks.
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        detach();
    }

    private void attachTo(ViewGroup parentView, ViewGroup.LayoutParams lp) {
        this.parentView = parentView;
        try {
            // Any exception from addView is swallowed, such as the one Android throws when the
            // layer still has a parent.
            parentView.addView(VoiceGuideLayer.this, lp);
        } catch (Exception e) {

        }
    }

    private void detach() {
        // Nothing to remove before the first show.
        if (parentView == null) {
            return;
        }
        try {
            parentView.removeView(VoiceGuideLayer.this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reset() {
        waveDrawable.reset();
        barDrawable.reset();
        container.setTranslationY(0);
        setBackgroundColor(Color.TRANSPARENT);
        nearLimit = false;
        timeTipsView.setTextColor(pinkColor);
    }

    public void setIsCanceling(boolean isCanceling) {
        // The hint text always follows the cancel state, even while the near-limit colors are
        // held.
        voiceTipsView.setText(isCanceling ? R.string.str_voice_cancel : R.string.str_voice_upload_cancel);

        // Leaving cancel near the limit keeps the warning colors instead of returning to normal.
        if (!isCanceling && nearLimit) { // 取消 > 接近上限 > 未取消
            return;
        }
        waveDrawable.setCanceling(isCanceling);
        barDrawable.setHighlighted(isCanceling);
        timeTipsView.setTextColor(isCanceling || nearLimit ? redColor: pinkColor);
    }

    public void updateTime(int seconds) {

        timeTipsView.setText(getContext().getString(R.string.voice_time_tips, seconds));
        // Trips once per show: with maxVoiceLength 60000 ms the switch comes at 50 s, and with a
        // limit of 10 s or less it comes at 0.
        if (!nearLimit && seconds * 1000 >= maxVoiceLength - 10*1000) {
            nearLimit = true;
            // Both drawables and the text take their warning color; a later setIsCanceling(false)
            // keeps this look.
            waveDrawable.setWarning(true);
            barDrawable.setWarned(true);
            timeTipsView.setTextColor(redColor);
        }
    }

}
