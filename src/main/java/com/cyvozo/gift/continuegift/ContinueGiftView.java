/*
 * Displays one gift combo lane: the sender avatar and name, the gift description and icon, and an
 * animated count. showGift binds the sender, plays the entry animation and queues the first count,
 * which pops with showAnimator once that entry ends. Each showMore appends a count that either
 * plays at once or is chained by ShowAnimatorListener when the previous pop ends. Every count
 * re-posts dismissTask, so the lane fades 3200 ms after the latest one, and the fade's end resets
 * it to invisible. showOnce shows a gift without a count and schedules the same dismiss after its
 * entry. The parent, cast to GiftChannelHost on attach, is told when the lane turns active and
 * when it resets.
 */
package com.cyvozo.gift.continuegift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.cyvozo.gift.common.TextSpanUtils;
import com.cyvozo.gift.continuebar.ContinueGiftBuilder;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.resource.BundleResourceModel;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.cyvozo.gift.resource.ResourceRepository;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.userinfo.UserModelCallback;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ContinueGiftView extends RelativeLayout implements View.OnClickListener, GiftChannel {
    private GiftModel giftModel;

    /**
     * Counts waiting to pop; showGift and showMore append, and the entry-animation and
     * showAnimator end callbacks take the next one.
     */
    private LinkedList<ContinueGiftModel> queue = new LinkedList<>();
    /**
     * True from start to end of showAnimator; showMore plays a count immediately only when this is
     * false.
     */
    private boolean animating = false;
    /**
     * With receiverUser it forms the pair isSameUsers compares against; reset and clearQueue null
     * only this field, which is enough to make isSameUsers return false.
     */
    private UserModel senderUser;//派生消息的用户
    private UserModel receiverUser;
    private GiftResourceModel giftResourceModel;
    private TextView timesShadowText;
    private TextView logShadowText;
    private TextView timesText;
    private TextView logText;
    private SimpleDraweeView backgroundImage;
    private TextView giftDescText;
    private TextView senderNameText;
    private AutoScaleDraweeView creatorIcon;
    private SimpleDraweeView giftIcon;
    private RelativeLayout continueNumLayout;

    /**
     * Rebuilt by each showGift via prepareShowAnimation; playSendAnim starts it, so a count can
     * pop only after showGift has run at least once.
     */
    private AnimatorSet showAnimator;
    /**
     * Kept so cancelFadeOut can tell whether the last fade is still the view's current animation.
     */
    private AnimationSet continueAnimation = null;

    /**
     * Bound to the looper of the thread that creates the view; all delayed work below is posted
     * here and dropped on detach.
     */
    private Handler handler = new Handler();
    /**
     * One shared instance, so each re-post can first cancel the pending dismiss, pushing the fade
     * back instead of stacking several.
     */
    private Runnable dismissTask = () -> {
        onDismissTask();
    };

    private GiftResourceExtraModel extraModel;
    private BundleResourceModel bundleModel;
    /**
     * Null until onAttachedToWindow; startShowAnimation's listener and reset dereference it, so
     * both need the view attached.
     */
    private GiftChannelHost host;


    public ContinueGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Order matters: the builder runs first, and bindViews dereferences every findViewById result
     * at once, so the child views must exist by then.
     */
    private void initialize() {
        injectDependencies();
        bindViews();
    }

    protected void injectDependencies() {
        ContinueGiftBuilder.buildContinueView(this);
    }

    protected void bindViews() {
        // Starts invisible, so isShowing is false until a gift is shown.
        setVisibility(View.INVISIBLE);
        backgroundImage = (SimpleDraweeView) findViewById(R.id.continue_info_background);
        backgroundImage.setActualImageResource(R.drawable.continue_gift_bg);
        continueNumLayout = (RelativeLayout) findViewById(R.id.continue_num);

        creatorIcon = (AutoScaleDraweeView) findViewById(R.id.img_creator_icon);
        creatorIcon.setOnClickListener(this);
        senderNameText = (TextView) findViewById(R.id.txt_gift_info);
        giftDescText = (TextView) findViewById(R.id.txt_gift_desc);
        giftIcon = (SimpleDraweeView) findViewById(R.id.img_gift_icon);
        giftIcon.setVisibility(INVISIBLE);
        timesText = (TextView) findViewById(R.id.txt_times);
        logText = (TextView) findViewById(R.id.txt_log);
        logShadowText = (TextView) findViewById(R.id.txt_log_shadow);
        timesShadowText = (TextView) findViewById(R.id.txt_times_shadow);
        Typeface typeface = TypefaceCache.getInstance().
                loadTypeface(getContext().getAssets(), "DINNextW1GNum-BoldItalic.ttf");
        timesText.setTypeface(typeface);
        logText.setTypeface(typeface);
        logShadowText.setTypeface(typeface);
        timesShadowText.setTypeface(typeface);
        // Measuring with zero (unspecified) specs gives the count texts a real height before
        // layout; the gradients below use it, and it would be 0 unmeasured.
        continueNumLayout.measure(0, 0);
        // Vertical gradient from color_2 at the top to color_1 at the measured height, repeating
        // beyond; it goes on the two count texts, not on their shadows.
        Shader timesShader = new LinearGradient(0, 0, 0, timesText.getMeasuredHeight(),
                ContextCompat.getColor(getContext(), R.color.business_ft_gift_color_2),
                ContextCompat.getColor(getContext(), R.color.business_ft_gift_color_1),
                Shader.TileMode.REPEAT);
        Shader logShader = new LinearGradient(0, 0, 0, logText.getMeasuredHeight(),
                ContextCompat.getColor(getContext(), R.color.business_ft_gift_color_2),
                ContextCompat.getColor(getContext(), R.color.business_ft_gift_color_1),
                Shader.TileMode.REPEAT);
        timesText.getPaint().setShader(timesShader);
        logText.getPaint().setShader(logShader);
    }

    /**
     * Description: 填充View相关数据
     *
     * @param giftModel        礼物
     * @param giftResourceModel 地址，用来设置礼物
     * @param fromUser      发送人信息
     * @param toUser        收送人信息
     */
    private void bindSenderInfo(GiftModel giftModel, GiftResourceModel giftResourceModel, UserModel fromUser, UserModel toUser) {
        this.giftModel = giftModel;
        senderUser = fromUser;
        receiverUser = toUser;
        // A null sender gets an empty portrait and name.
        String portrait = senderUser != null ? senderUser.getPortrait() : "";
        this.giftResourceModel = giftResourceModel;
        this.creatorIcon.setImageURI(portrait);
        // Gender 0 selects the girl color; any other value, or no sender, selects the boy color.
        if (fromUser != null && fromUser.gender == 0) {
            this.senderNameText.setTextColor(getContext().getResources().getColor(R.color.gift_continue_sender_girl));
        } else {
            this.senderNameText.setTextColor(getContext().getResources().getColor(R.color.gift_continue_sender_boy));
        }
        this.senderNameText.setText(fromUser != null ? fromUser.nick : "");
        showGiftInfo(giftModel, giftResourceModel);
    }

    private void showGiftInfo(GiftModel giftModel, GiftResourceModel giftResourceModel) {
        // Also swaps the background for the bundle effect; dereferences both arguments, so neither
        // may be null.
        setBundleInfo(giftModel);
        String ec = giftModel.ec;
        String parsedEc;
        // With no ec text, a formatted send line with the gift name is shown; an ec starting with
        // the gift_send string loses only its first character, whatever that string's length; any
        // other ec is shown as is.
        if (StringUtils.isEmpty(ec)) {
            parsedEc = TextSpanUtils.getFormattedString(getContext(), R.string.live_contine_send_gift, giftModel.name);
        } else {
            if (ec.startsWith(ContextUtils.getString(R.string.gift_send))) {
                parsedEc = ec.substring(1);
            } else {
                parsedEc = ec;
            }
        }
        giftDescText.setText(parsedEc);
        giftIcon.setVisibility(VISIBLE);
        giftIcon.setImageURI(giftResourceModel.pic);
        // Parsed again on every rebind; null when the resource has no extra JSON.
        extraModel = GiftResourceExtraModel.parseEffectModel(giftResourceModel.extra);
        giftIcon.setTag(R.id.img_gift_icon, null);
    }

    private void setBundleInfo(GiftModel giftModel) {
        // No bundle resource, or a bundle with an empty background URL, falls back to the default
        // drawable.
        bundleModel = ResourceRepository.getInstance().getBundleResource(giftModel.bundle_effect_id);
        if (bundleModel != null) {
            if (!StringUtils.isEmpty(bundleModel.background)) {
                backgroundImage.setImageURI(bundleModel.background);
            } else {
                backgroundImage.setActualImageResource(R.drawable.continue_gift_bg);
            }
        } else {
            resetBackground();
        }
    }

    /**
     * Writes the sign and the count into both the gradient texts and their shadows, e.g. seq 12
     * shows 12 in timesText and timesShadowText.
     */
    private void setContinueTime(int seq) {
        logText.setText("\u00d7");
        timesText.setText(String.valueOf(seq));
        logShadowText.setText("\u00d7");
        timesShadowText.setText(String.valueOf(seq));
    }

    @Override
    public void showGift(GiftModel giftModel, GiftResourceModel giftResourceModel, UserModel fromUser, UserModel toUser, int seq) {
        // Counts below one are shown as 1, e.g. 0 or -3 become 1.
        if (seq < 1) {
            seq = 1;
        }
        this.setVisibility(VISIBLE);
        // Blanks the previous count so it is not seen during the entry animation; the icon hidden
        // here is made visible again by showGiftInfo within this call.
        logText.setText("");
        timesText.setText("");
        logShadowText.setText("");
        timesShadowText.setText("");
        this.giftIcon.setVisibility(INVISIBLE);
        bindSenderInfo(giftModel, giftResourceModel, fromUser, toUser);
        // A fresh showAnimator and listener exist before the first count is queued and the entry
        // animation starts.
        prepareShowAnimation();
        ContinueGiftModel model = new ContinueGiftModel();
        model.giftModel = giftModel;
        model.giftResourceModel = giftResourceModel;
        model.seq = seq;
        // The first count waits in the queue until the entry animation ends, which polls it with
        // isFirst true.
        queue.offer(model);
        startShowAnimation(true);
    }

    @Override
    public void showOnce(GiftModel giftModel, GiftResourceModel giftResourceModel, UserModel fromUser, UserModel toUser) {
        // No count is queued or popped; the entry animation's end schedules the dismiss instead.
        this.setVisibility(VISIBLE);
        timesText.setText("");
        timesShadowText.setText("");
        bindSenderInfo(giftModel, giftResourceModel, fromUser, toUser);
        startShowAnimation(false);
        // Leaves giftModel null, so afterwards only a changed resource id can make
        // updateGiftIfChanged rebind, while senderUser stays set for isSameUsers.
        this.giftModel = null;
    }

    private void prepareShowAnimation() {
        initAnimators(continueNumLayout);
        // Each call adds the listener to a new AnimatorSet, so each set has exactly one.
        showAnimator.addListener(new ShowAnimatorListener(this));
    }

    /**
     * Holds the view weakly, so a pending animator does not keep a detached view alive.
     */
    private final class ShowAnimatorListener implements Animator.AnimatorListener {

        private final WeakReference<ContinueGiftView> viewRef;

        ShowAnimatorListener(ContinueGiftView target) {
            viewRef = new WeakReference<ContinueGiftView>(target);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            ContinueGiftView target = viewRef.get();
            if (target != null) {
                target.animating = true;
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ContinueGiftView target = viewRef.get();
            if (target != null) {
                // Clears the flag and chains the next waiting count with isFirst false, so queued
                // counts pop one after another until the queue is empty.
                target.animating = false;
                if (!target.queue.isEmpty()) {
                    target.playSendAnim(target.queue.poll(), false);
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Cancels any pending dismiss first. When the entry ends, isFirst (from showGift) pops the
     * first queued count; otherwise (showOnce) only the dismiss timer starts.
     */
    private void startShowAnimation(boolean isFirst) {
        handler.removeCallbacks(dismissTask);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.continue_gift_show);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                host.setActive(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isFirst) {
                    if (!queue.isEmpty()) {
                        playSendAnim(queue.poll(), true);
                    }
                } else {
                    scheduleDismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Stops any animation still attached, such as a running fade, before the entry animation
        // starts.
        this.clearAnimation();
        if (!this.isShown()) {
            this.setVisibility(View.VISIBLE);
        }
        this.startAnimation(anim);
    }

    /**
     * Reached only from showOnce's entry-animation end; counted gifts post the same 3200 ms
     * dismiss from playSendAnim.
     */
    private void scheduleDismiss() {
        // Posted on handler as dismissTask, so removeCallbacks(dismissTask) removes this post.
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, 3200L);
    }

    private void dismissWithFade() {
        // Fades from opaque to transparent over the integer resource duration; when it ends,
        // ResetAnimationListener hides and resets the lane.
        int duration = getResources().getInteger(R.integer.business_integer_240);
        continueAnimation = new AnimationSet(true);
        AlphaAnimation fadeOutAnim = new AlphaAnimation(1, 0);
        continueAnimation.addAnimation(fadeOutAnim);
        fadeOutAnim.setAnimationListener(new ResetAnimationListener(this));
        continueAnimation.setDuration(duration);
        this.startAnimation(continueAnimation);
    }

    /**
     * Also weak, so the fade does not hold the view.
     */
    private final class ResetAnimationListener implements Animation.AnimationListener {

        private final WeakReference<ContinueGiftView> viewRef;

        ResetAnimationListener(ContinueGiftView target) {
            viewRef = new WeakReference<ContinueGiftView>(target);
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ContinueGiftView target = viewRef.get();
            if (target != null) {
                target.reset();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Description: 重置View
     */
    @Override
    public void reset() {
        // Leaves the count queue and receiverUser as they are; the null sender makes isSameUsers
        // false and invisibility makes isShowing false, so the presenter's next poll accepts any
        // pair.
        giftModel = null;
        senderUser = null;
        this.setVisibility(View.INVISIBLE);
        // Drops a pending dismiss so it cannot fade the next gift.
        handler.removeCallbacks(dismissTask);
        host.setActive(false);
        host.reset();
        resetBackground();
    }

    /**
     * Description: 连送是否在显示
     */
    @Override
    public boolean isShowing() {
        // Only VISIBLE counts: the lane stays VISIBLE during the fade-out and becomes INVISIBLE
        // only when reset runs.
        return this.getVisibility() == View.VISIBLE;
    }

    /**
     * Description: 清空队列
     */
    @Override
    public void clearQueue() {
        // Also forgets the sender and gift, so the next message is treated as a new pair.
        senderUser = null;
        giftModel = null;
        if (queue != null) {
            queue.clear();
        }
    }

    @Override
    public boolean isSameUsers(UserModel fromUser, UserModel toUser) {
        // An id of 0 on either side counts as unknown and never matches, e.g. fromUser.id 0
        // returns false even if the shown sender's id is also 0.
        if (fromUser == null || fromUser.id == 0 || toUser == null || toUser.id == 0) {
            return false;
        }
        // No pair has been bound yet, or reset or clearQueue has cleared the sender.
        if (senderUser == null || receiverUser == null) {
            return false;
        }
        return (fromUser.id == senderUser.id && toUser.id == receiverUser.id);
    }

    /**
     * Description: 连送的动画
     */
    @Override
    public void showMore(GiftModel giftModel, GiftResourceModel giftResourceModel, int seq) {
        // Checked before offering: only an empty queue means no pending pop will pick this count
        // up.
        boolean isNeedGo = queue.isEmpty();
        ContinueGiftModel model = new ContinueGiftModel();
        model.giftModel = giftModel;
        model.giftResourceModel = giftResourceModel;
        model.seq = seq;
        queue.offer(model);
        AppLogger.info("onceMore", "seq:" + model.seq + " needStart: " + isNeedGo);
        // With an empty queue, the fade is cancelled, and this count plays at once if no pop is
        // running or is polled by the running pop's end callback; otherwise it waits its turn,
        // e.g. counts 2 and 3 arriving during a pop play in that order.
        if (isNeedGo) {
            cancelFadeOut();
            if (!animating) {
                playSendAnim(queue.poll(), false);
            }
        }
    }

    private void cancelFadeOut() {
        // Cancels only when the stored fade is still the view's current animation; an older or
        // absent fade is left alone.
        if (continueAnimation == null || continueAnimation != this.getAnimation()) {
            return;
        }
        continueAnimation.cancel();
    }

    public void resetBackground() {
        backgroundImage.setActualImageResource(R.drawable.continue_gift_bg);

    }

    /**
     * Rebinds the gift info if it changed and blanks the count. The new count is written after the
     * same delay the animator waits, so the digits change as the pop starts; the first count uses
     * business_integer_360 and later ones business_integer_200.
     */
    private void playSendAnim(final ContinueGiftModel continueGiftModel, boolean isFirst) {
        AppLogger.info("playSendAnim", "seq:" + continueGiftModel.seq + ";isFirst=" + isFirst);
        updateGiftIfChanged(continueGiftModel.giftModel, continueGiftModel.giftResourceModel);
        clearTexts();
        setVisibility(View.VISIBLE);
        if (isFirst) {
            handler.removeCallbacks(dismissTask);
            handler.postDelayed(() -> {
                showFirstContinue(continueGiftModel);
            }, getResources().getInteger(R.integer.business_integer_360));
            showAnimator.setStartDelay(getResources().getInteger(R.integer.business_integer_360));
            showAnimator.start();
        } else {
            handler.removeCallbacks(dismissTask);
            handler.postDelayed(() -> {
                showContinueTimes(continueGiftModel);
            }, getResources().getInteger(R.integer.business_integer_200));
            showAnimator.setStartDelay(getResources().getInteger(R.integer.business_integer_200));
            showAnimator.start();
        }
        // Because dismissTask is removed above and posted again here, the fade comes 3200 ms after
        // the latest count, e.g. counts at 0 and 1000 ms fade at 4200 ms.
        handler.postDelayed(dismissTask, 3200L);
    }

    private void showFirstContinue(ContinueGiftModel continueGiftModel) {
        Log.i("ContinueGiftView", "start set continue times");
        setContinueTime(continueGiftModel.seq);
    }

    private void showContinueTimes(ContinueGiftModel continueGiftModel) {
        setContinueTime(continueGiftModel.seq);
    }

    private void clearTexts() {
        logText.setText("");
        timesText.setText("");
        logShadowText.setText("");
        timesShadowText.setText("");
    }

    private void onDismissTask() {
        Log.i("ContinueGiftView", "start dismiss task");
        dismissWithFade();
    }

    private void updateGiftIfChanged(GiftModel model, GiftResourceModel giftResourceModel) {
        // && binds tighter than ||, so this rebinds when any one holds: both gift models exist
        // with different ids; both resources exist with different ids; or both gift models exist
        // with different bundle effect ids, e.g. gift 7 moving from effect 1 to effect 2.
        if (model != null && (this.giftModel != null && (model.id != this.giftModel.id)) || (giftResourceModel != null && this.giftResourceModel != null && (giftResourceModel.id != this.giftResourceModel.id)) || (model != null && this.giftModel != null && model.bundle_effect_id != this.giftModel.bundle_effect_id)) {
            this.giftModel = model;
            showGiftInfo(model, giftResourceModel);
        }
    }

    @Override
    public void onClick(View view) {
        // Passes the current sender, null after reset or clearQueue, to a registered
        // UserModelCallback; with none registered, the tap does nothing.
        if (view.getId() == R.id.img_creator_icon) {
            UserModelCallback callback = ServiceCenter.get(UserModelCallback.class);
            if (callback != null) {
                callback.onUser(senderUser);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The lane's host is the container it sits in.
        host = (GiftChannelHost) getParent();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // Drops every pending post, including dismissTask and the delayed count writes, so
            // none run on a detached view.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Count pop: both axes scale 1.6 to 0.8 to 1.2 to 1.0 while alpha fades in; alphaOut holds
     * alpha at 1 after the scale, which lengthens the set so its end callback fires later.
     */
    private void initAnimators(View view) {
        showAnimator = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.6f, 0.8f, 1.2f, 1.0f);
        scaleX.setInterpolator(new DecelerateInterpolator());
        scaleX.setDuration(getResources().getInteger(R.integer.business_integer_180));
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.6f, 0.8f, 1.2f, 1.0f);
        scaleY.setInterpolator(new DecelerateInterpolator());
        scaleY.setDuration(getResources().getInteger(R.integer.business_integer_180));
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f, 1f);
        alphaIn.setInterpolator(new DecelerateInterpolator());
        alphaIn.setDuration(getResources().getInteger(R.integer.business_integer_60));
        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 1f);
        alphaOut.setInterpolator(new DecelerateInterpolator());
        alphaOut.setDuration(getResources().getInteger(R.integer.business_integer_120));
        showAnimator.play(scaleX).with(scaleY).with(alphaIn);
        showAnimator.play(alphaOut).after(scaleX);
    }

}
