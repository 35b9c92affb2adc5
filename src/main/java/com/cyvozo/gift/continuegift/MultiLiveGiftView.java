/*
 * Shows a banner for a combo of repeated gifts from one sender to one target, with the sender's
 * nick, a static or animated gift icon, a background picked by bundle, and a "×N" counter that
 * pops in with a scale and fade. show binds the gift, builds the counter animator, queues the
 * first count and plays the entry animation, whose end plays that count. enqueue adds later counts
 * to a FIFO queue, and the send animator's end listener drains that queue one count at a time.
 * Each played count re-arms a delayed hide that fades the view out and then calls reset, which
 * hides it and notifies the GiftContinueHost. matchesUsers and isSenderMatch let a caller test
 * whether a new gift continues this banner's combo.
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
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.resource.BundleResourceModel;
import com.cyvozo.gift.resource.ResourceRepository;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.cyvozo.gift.util.GiftTextUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.mechanism.typeface.TypefaceManager;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Continuous gift banner shown in multi-live rooms.
 */
public class MultiLiveGiftView extends CustomBaseViewRelative implements View.OnClickListener, GiftContinueListener {
    private TextView giftInfoText;
    private SimpleDraweeView giftIconView;
    private SimpleDraweeView continueInfoBackground;
    private TextView logText;
    private TextView logShadowText;
    private TextView timesShadowText;
    private TextView timesText;
    private RelativeLayout continueNumLayout;
    /**
     * Looked up in setBundleInfo by the gift's bundle_effect_id; it stays null when the repository
     * has no such bundle, and then the default background is shown.
     */
    private BundleResourceModel bundleResourceModel;
    /**
     * Host that receives onShowingChanged and onDismissed; only the three-argument constructor
     * sets it, while playShowAnimation and reset call it without a null check.
     */
    private GiftContinueHost listener;
    /**
     * Rebuilt on every show through initSendAnimator, so each combo gets a fresh AnimatorSet with
     * one SendAnimatorListener attached.
     */
    private AnimatorSet sendAnimator;
    /**
     * Compared by updateIfChanged to decide whether the icon must be rebound; updateGift, reset
     * and clearQueue set it to null, which makes the next comparison pass the gift id and bundle
     * checks.
     */
    private GiftModel giftModel;
    private GiftResourceModel giftResourceModel;
    private GiftResourceExtraModel giftExtraModel;
    private UserModel currentUser;
    private UserModel targetUser;
    /**
     * FIFO queue of counts waiting to be played; show and enqueue add to the tail, and the
     * show-animation end and SendAnimatorListener.onAnimationEnd take from the head.
     */
    private LinkedList<ContinueGiftModel> pendingGifts = new LinkedList<>();
    /**
     * True while sendAnimator runs, set by SendAnimatorListener; enqueue uses it so that a count
     * arriving mid-animation waits for the listener instead of restarting the animator.
     */
    private boolean isAnimating = false;

    /**
     * Kept so cancelFadeOut can tell whether the view's current animation is this fade rather than
     * the show animation.
     */
    private AnimationSet fadeOutAnimation = null;
    private Handler handler = new Handler();
    /**
     * Sender compared by isSenderMatch; it starts at 0 and is updated by bindGift (when the sender
     * is non-null) and by setCurrentSenderId.
     */
    public int senderId = 0;
    /**
     * Posted through handler, so both removeCallbacks(hideRunnable) and onDetachedFromWindow can
     * cancel a pending fade out.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            playFadeOut();
        }
    };

    public MultiLiveGiftView(Context context) {
        super(context);
    }

    public MultiLiveGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The only constructor that stores a GiftContinueHost.
     */
    public MultiLiveGiftView(Context context, GiftContinueHost listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_multi_live_room_gift;
    }

    @Override
    protected void initViews() {
        // Starts hidden; show, updateGift and playSendAnimation make it visible, and reset hides
        // it again.
        this.setVisibility(View.INVISIBLE);
        continueInfoBackground = (SimpleDraweeView) findViewById(R.id.continue_info_background);
        // Default background until setBundleInfo finds a bundle with its own background.
        continueInfoBackground.setActualImageResource(R.drawable.continue_gift_bg);
        continueNumLayout = (RelativeLayout) findViewById(R.id.continue_num);

        giftInfoText = (TextView) findViewById(R.id.txt_gift_info);

        giftIconView = (SimpleDraweeView) findViewById(R.id.img_gift_icon);
        // Stays hidden until bindGiftResource has bound an image, so a stale icon is not shown.
        giftIconView.setVisibility(View.INVISIBLE);

        timesText = (TextView) findViewById(R.id.txt_times);
        logText = (TextView) findViewById(R.id.txt_log);

        logShadowText = (TextView) findViewById(R.id.txt_log_shadow);
        timesShadowText = (TextView) findViewById(R.id.txt_times_shadow);
        Typeface typeface = TypefaceManager.getInstance()
                .getTypeface(this.getContext().getAssets(), "DINNextW1GNum-BoldItalic.ttf");
        timesText.setTypeface(typeface);
        logText.setTypeface(typeface);
        logShadowText.setTypeface(typeface);
        timesShadowText.setTypeface(typeface);
        // Measures the counter layout with zero specs (MeasureSpec.UNSPECIFIED) so the text views
        // report a measured height before layout; without this the gradient heights below would be
        // 0.
        continueNumLayout.measure(0, 0);
        // The vertical gradient runs from color_2 at the top to color_1 at the measured text
        // height, and REPEAT tiles it if the text grows taller.
        Shader giftNumShader = new LinearGradient(0, 0, 0, timesText.getMeasuredHeight(),
                ContextCompat.getColor(this.getContext(), R.color.business_ft_gift_color_2),
                ContextCompat.getColor(this.getContext(), R.color.business_ft_gift_color_1), Shader.TileMode.REPEAT);
        Shader giftTimesShader = new LinearGradient(0, 0, 0, logText.getMeasuredHeight(),
                ContextCompat.getColor(this.getContext(), R.color.business_ft_gift_color_2),
                ContextCompat.getColor(this.getContext(), R.color.business_ft_gift_color_1), Shader.TileMode.REPEAT);
        timesText.getPaint().setShader(giftNumShader);
        logText.getPaint().setShader(giftTimesShader);
    }

    private void bindGift(GiftModel giftModel, GiftResourceModel giftResourceModel, UserModel currentUser,
                          UserModel targetUser) {
        this.giftModel = giftModel;
        this.currentUser = currentUser;
        this.targetUser = targetUser;
        if (currentUser != null) this.senderId = currentUser.id;
        this.giftResourceModel = giftResourceModel;
        // Puts the sender's nick in the info line, or clears it when there is no sender.
        giftInfoText.setText(currentUser != null ? currentUser.nick : null);
        bindGiftResource(giftModel, giftResourceModel);
    }

    private void bindGiftResource(GiftModel giftModel, GiftResourceModel giftResourceModel) {
        setBundleInfo(giftModel);

        giftIconView.setVisibility(View.VISIBLE);

        // An animated icon is used only when the parsed extra has a webp_url and type 2; any other
        // case, including an unparseable extra, falls back to the static pic.
        giftExtraModel = GiftResourceExtraModel.parseEffectModel(giftResourceModel.extra);
        if (giftExtraModel != null && giftExtraModel.webp_url != null && giftExtraModel.type == 2) {
            String webpUrl = giftExtraModel.webp_url;
            Uri uri = Uri.parse(webpUrl);
            // Only rebuild the animated controller when the webp url changed
            if (GiftTextUtils.isEmpty((String) giftIconView.getTag(R.id.img_gift_icon)) || !giftIconView.getTag(R.id
                    .img_gift_icon).equals(webpUrl)) {
                AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(uri).setAutoPlayAnimations(true).build();
                giftIconView.setController(draweeController);
            }
            // The tag records the URL currently bound so the check above can skip rebuilding the
            // controller for the same webp.
            giftIconView.setTag(R.id.img_gift_icon, webpUrl);
        } else {
            giftIconView.setImageURI(giftResourceModel.pic);
            // Clearing the tag makes a later webp gift always build a new controller, even if its
            // URL matches one shown earlier.
            giftIconView.setTag(R.id.img_gift_icon, null);
        }
    }

    private void setBundleInfo(GiftModel giftModel) {
        bundleResourceModel = ResourceRepository.getInstance().getBundleResource(giftModel.bundle_effect_id);
        if (bundleResourceModel != null) {
            // A bundle with an empty background string still resets to the default drawable, so a
            // previous bundle's image is not left behind.
            if (!StringUtils.isEmpty(bundleResourceModel.background)) {
                continueInfoBackground.setImageURI(bundleResourceModel.background);
            } else {
                continueInfoBackground.setActualImageResource(R.drawable.continue_gift_bg);
            }
        } else {
            showDefaultBackground();
        }
    }

    @Override
    public boolean matchesUsers(UserModel from, UserModel to) {
        // Needs both stored users and non-zero ids on both sides; for example from.id 7 and to.id
        // 9 match only if currentUser.id is 7 and targetUser.id is 9.
        return from != null && from.id != 0 && to != null && to.id != 0 && currentUser != null && targetUser != null
                && from.id == currentUser.id
                && to.id == targetUser.id;
    }

    @Override
    public boolean isSenderMatch(UserModel from) {
        if (from == null) return false;
        // Compares only the sender; while senderId is still 0, a user whose id is 0 matches.
        return from.id == this.senderId;
    }

    private void setContinueTime(int sequence) {
        // Writes the same "×" and count into the gradient texts and their shadow copies, so the
        // shadow always mirrors the visible counter.
        logText.setText("\u00D7");
        timesText.setText(String.valueOf(sequence));
        logShadowText.setText("\u00D7");
        timesShadowText.setText(String.valueOf(sequence));
    }

    @Override
    public void show(GiftModel giftModel, GiftResourceModel giftResourceModel, UserModel from, UserModel to,
                     int sequence) {
        // Counts below 1 are raised to 1, so a sequence of 0 or -3 is queued and logged as 1;
        // enqueue does not clamp.
        int seq = sequence < 1 ? 1 : sequence;
        this.setVisibility(View.VISIBLE);
        // Clears the counter texts so the previous combo's number is not shown during the entry
        // animation.
        logText.setText("");
        timesText.setText("");
        logShadowText.setText("");
        timesShadowText.setText("");
        giftIconView.setVisibility(View.INVISIBLE);
        bindGift(giftModel, giftResourceModel, from, to);
        // Must run before the show animation ends, because its end handler plays the queued count
        // on sendAnimator.
        initSendAnimator();
        ContinueGiftModel head = new ContinueGiftModel();
        head.giftModel = giftModel;
        head.giftResourceModel = giftResourceModel;
        head.seq = seq;
        pendingGifts.offer(head);
        Logger.log("start", "seq:" + head.seq);
        // With playNext true, the end of the entry animation polls this head entry and plays it as
        // a first launch.
        playShowAnimation(true);
    }

    @Override
    public void updateGift(GiftModel giftModel, GiftResourceModel giftResourceModel, UserModel currentUser,
                           UserModel targetUser) {
        this.setVisibility(View.VISIBLE);
        timesText.setText("");
        timesShadowText.setText("");

        // Rebinds without queuing a count; playShowAnimation(false) then schedules the hide
        // instead of playing the queue.
        bindGift(giftModel, giftResourceModel, currentUser, targetUser);
        playShowAnimation(false);
        this.giftModel = null;
    }

    private void initSendAnimator() {
        setupSendAnimator(continueNumLayout);
        sendAnimator.addListener(new SendAnimatorListener(this));
    }

    private void playShowAnimation(final boolean playNext) {
        // onAnimationStart reports the banner as showing; onAnimationEnd either plays the next
        // queued count or arms the hide, depending on playNext.
        Animation showAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.continue_gift_show);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                listener.onShowingChanged(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (playNext) {
                    if (!pendingGifts.isEmpty()) {
                        playSendAnimation(pendingGifts.poll(), true);
                    }
                } else {
                    scheduleHide();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.startAnimation(showAnimation);
    }

    private void scheduleHide() {
        // hideRunnable goes through handler, so removeCallbacks(hideRunnable) and
        // onDetachedFromWindow cancel it; a new combo started since drops the pending fade out.
        handler.postDelayed(hideRunnable, 1300);
    }

    private void playFadeOut() {
        // Duration comes from the business_integer_240 resource, applied to the whole set.
        int duration = getResources().getInteger(R.integer.business_integer_240);
        fadeOutAnimation = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.addAnimation(alpha);
        // The listener sits on the alpha animation inside the set; when the fade ends it calls
        // reset to hide the view and notify the host.
        alpha.setAnimationListener(new FadeOutListener(this));
        fadeOutAnimation.setDuration(duration);
        this.startAnimation(fadeOutAnimation);
    }

    @Override
    public void reset() {
        this.giftModel = null;
        this.currentUser = null;
        this.setVisibility(View.INVISIBLE);
        // Drops any pending hideRunnable so a fade out cannot fire again after the view is already
        // reset.
        handler.removeCallbacks(hideRunnable);
        this.listener.onShowingChanged(false);
        this.listener.onDismissed();
        // The queue and targetUser are left as they are; clearQueue is the separate call that
        // empties pending counts.
        showDefaultBackground();
    }

    @Override
    public void clearQueue() {
        currentUser = null;
        giftModel = null;
        if (pendingGifts != null) {
            pendingGifts.clear();
        }
    }

    public void showDefaultBackground() {
        continueInfoBackground.setActualImageResource(R.drawable.continue_gift_bg);
    }

    private void playSendAnimation(final ContinueGiftModel current, boolean firstLaunch) {
        Logger.log("playSendAnim", "seq:" + current.seq + ";isFirst=" + firstLaunch);
        // Rebinds the icon and background only when the queued gift differs from the one on
        // screen.
        updateIfChanged(current.giftModel, current.giftResourceModel);
        clearTexts();
        this.setVisibility(View.VISIBLE);
        // Cancels the earlier hide so each new count extends the banner instead of letting it fade
        // mid-combo.
        handler.removeCallbacks(hideRunnable);
        if (firstLaunch) {
            // The number text is set after the same delay the animator starts with, so the count
            // appears just as the scale pop begins; a first launch waits business_integer_360 to
            // follow the entry animation, and later counts wait business_integer_200.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setContinueTime(current.seq);
                }
            }, getResources().getInteger(R.integer.business_integer_360));
            sendAnimator.setStartDelay(getResources().getInteger(R.integer.business_integer_360));
            sendAnimator.start();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setContinueTime(current.seq);
                }
            }, getResources().getInteger(R.integer.business_integer_200));
            sendAnimator.setStartDelay(getResources().getInteger(R.integer.business_integer_200));
            sendAnimator.start();
        }
        // Re-arms the hide; when counts keep arriving, the next playSendAnimation removes this
        // callback before it runs.
        handler.postDelayed(hideRunnable, 1300);
    }

    private void clearTexts() {
        logText.setText("");
        timesText.setText("");
        logShadowText.setText("");
        timesShadowText.setText("");
    }

    @Override
    public void enqueue(GiftModel giftModel, GiftResourceModel giftResourceModel, int sequence) {
        // Sampled before offering: if counts were already waiting, the running animator's end
        // listener will reach this one, so the method returns early.
        boolean empty = pendingGifts.isEmpty();
        ContinueGiftModel model = new ContinueGiftModel();
        model.giftModel = giftModel;
        model.giftResourceModel = giftResourceModel;
        model.seq = sequence;
        pendingGifts.offer(model);
        Logger.log("onceMore", "seq:" + model.seq);
        if (!empty) {
            return;
        }
        // A count arriving while the banner is fading stops the fade so the combo continues.
        cancelFadeOut();
        if (!isAnimating) {
            // When no animation is running, the count just queued plays right away as a non-first
            // launch.
            playSendAnimation(pendingGifts.poll(), false);
        }
    }

    @Override
    public boolean isShowing() {
        // Only VISIBLE counts as showing; the INVISIBLE state set by initViews and reset does not.
        return this.getVisibility() == VISIBLE;
    }

    @Override
    public void setCurrentSenderId(int senderId) {
        this.senderId = senderId;
    }

    private void cancelFadeOut() {
        // Cancels only when the fade is the animation currently on the view, leaving the entry
        // animation alone.
        if (fadeOutAnimation != null && fadeOutAnimation == this.getAnimation()) {
            fadeOutAnimation.cancel();
        }
    }

    private void updateIfChanged(GiftModel giftModel, GiftResourceModel giftResourceModel) {
        // Returns early when each comparison has a null side or equal values; for example, the
        // same gift id 5 with a different bundle_effect_id fails the third test and rebinds.
        if ((giftModel == null || this.giftModel == null || giftModel.id == this.giftModel.id) &&
                (giftResourceModel == null || this.giftResourceModel == null || giftResourceModel.id == this
                        .giftResourceModel.id) &&
                (giftModel == null || this.giftModel == null || giftModel.bundle_effect_id == this.giftModel
                        .bundle_effect_id)) {
            return;
        }
        // Only giftModel is refreshed here, so later comparisons use this gift.
        this.giftModel = giftModel;
        bindGiftResource(giftModel, giftResourceModel);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // Removing every callback also drops the pending hideRunnable and any delayed
            // setContinueTime posts, so none of them run after detach.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void setupSendAnimator(View continueNumLayout) {
        sendAnimator = new AnimatorSet();
        // The counter overshoots from 2.5x down to 0.8x, back up to 1.3x and settles at 1.0x,
        // while alpha fades in over the shorter business_integer_120 duration.
        ObjectAnimator enlargeX = ObjectAnimator.ofFloat(continueNumLayout, View.SCALE_X, 2.5f, 0.8f, 1.3f, 1.0f);
        enlargeX.setInterpolator(new DecelerateInterpolator());
        enlargeX.setDuration(getResources().getInteger(R.integer.business_integer_360));

        ObjectAnimator enlargeY = ObjectAnimator.ofFloat(continueNumLayout, View.SCALE_Y, 2.5f, 0.8f, 1.3f, 1.0f);
        enlargeY.setInterpolator(new DecelerateInterpolator());
        enlargeY.setDuration(getResources().getInteger(R.integer.business_integer_360));

        ObjectAnimator alpha = ObjectAnimator.ofFloat(continueNumLayout, View.ALPHA, 0.0f, 1.0f);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.setDuration(getResources().getInteger(R.integer.business_integer_120));

        // Holds scale X at 1.0 for business_integer_240 after the enlarge, extending the set, so
        // SendAnimatorListener.onAnimationEnd fires only after this hold.
        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(continueNumLayout, View.SCALE_X, 1.0f, 1.0f);
        shrinkX.setInterpolator(new DecelerateInterpolator());
        shrinkX.setDuration(getResources().getInteger(R.integer.business_integer_240));

        sendAnimator.play(enlargeX).with(enlargeY).with(alpha);
        sendAnimator.play(shrinkX).after(enlargeX);
    }

    private class FadeOutListener implements Animation.AnimationListener {
        /**
         * Held weakly so the listener does not keep the view alive by itself while the fade runs.
         */
        private final WeakReference<MultiLiveGiftView> ref;

        FadeOutListener(MultiLiveGiftView view) {
            this.ref = new WeakReference<>(view);
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            MultiLiveGiftView v = ref.get();
            if (v != null) {
                // The end of the fade is the normal path by which a combo finishes and the host is
                // told.
                v.reset();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    private class SendAnimatorListener implements Animator.AnimatorListener {
        private final WeakReference<MultiLiveGiftView> ref;

        SendAnimatorListener(MultiLiveGiftView view) {
            this.ref = new WeakReference<>(view);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            MultiLiveGiftView v = ref.get();
            if (v != null) {
                v.isAnimating = true;
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            MultiLiveGiftView v = ref.get();
            if (v != null) {
                // Clearing the flag before polling lets the nested playSendAnimation start the
                // animator again; its start callback sets the flag back to true.
                v.isAnimating = false;
                if (!v.pendingGifts.isEmpty()) {
                    // Each animator end plays at most one queued count, so a queue of three counts
                    // plays as three pops in a row.
                    v.playSendAnimation(pendingGifts.poll(), false);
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

}
