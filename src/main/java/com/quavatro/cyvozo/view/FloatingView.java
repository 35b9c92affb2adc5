/*
 * Shows the audio room's floating bubble. refresh reads the current room model from ClubManager,
 * fills the title, ID text and creator portrait, picks gender-specific backgrounds and starts
 * loading a background bitmap. A short tap (press under 150 ms) while the club is in or entering a
 * room fades the bubble out, plays a CircularReveal over the foreground activity using that bitmap
 * or a fallback drawable, and then routes into the room by id. The close button or removal
 * releases the club session, detaches the view from FloatingWindowManager and notifies the close
 * listener. On attach to an activity, the bubble plays a shrinking circular overlay onto its own
 * center and fades itself in.
 */
package com.quavatro.cyvozo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.activity.ActivityTracker;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingListener;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingMagnetView;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingWindowManager;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingWindowUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.image2.ImageLoader;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.reveal.CircularReveal;
import com.serenegiant.utils.UIThreadHelper;

import java.util.Locale;

/**
 * Acts as its own close-button click listener and as FloatingWindowManager's floating listener,
 * which is registered in refresh and cleared on dismiss or enterRoom.
 */
public class FloatingView extends FloatingMagnetView implements View.OnClickListener, FloatingListener {

    private ImageButton closeButton;
    private final SimpleDraweeView anchorImage;
    private final TextView titleView;

    /**
     * Wall-clock time of the last ACTION_DOWN; isClickEvent measures press length from it.
     */
    private long touchDownTime;
    private final TextView roomIdView;
    /**
     * Room snapshot taken in refresh; null until refresh finds a room, and the methods that read
     * it check for null first.
     */
    private LiveModel liveModel;
    /**
     * Decoded room background used by the tap reveal; set asynchronously by the loader callback
     * and dropped on dismiss or after entering the room.
     */
    private Bitmap bgBitmap;

    /**
     * Tells the owner that the user closed the room from the bubble; dismiss calls it and then
     * clears it.
     */
    public interface OnFloatRoomCloseListener {
        void onRoomClosed();
    }

    private OnFloatRoomCloseListener closeListener;
    private RelativeLayout backgroundLayout;
    private LinearLayout floatingLayout;

    /**
     * Inflates the bubble layout into this view and binds the child views the other methods
     * update.
     */
    public FloatingView(Context context) {
        super(context, null);
        inflate(context, R.layout.audio_floating_view, this);
        closeButton = (ImageButton) findViewById(com.wellara.chorus.R.id.btn_close);
        closeButton.setOnClickListener(this);
        anchorImage = (SimpleDraweeView) findViewById(R.id.anchor_img);
        titleView = (TextView) findViewById(R.id.tv_room_title);
        roomIdView = (TextView) findViewById(com.wellara.chorus.R.id.tv_room_id);
        floatingLayout = (LinearLayout) findViewById(R.id.ll_floating);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_background);
        // Below API 21 no entry reveal runs, so the static gender backgrounds are applied here;
        // refresh applies them again on every API level.
        if (Build.VERSION.SDK_INT < 21) {
            if (null != liveModel && null != liveModel.creator && liveModel.creator.gender == 1) {
                floatingLayout.setBackgroundResource(R.drawable.shape_floatingview_male_bg);
                backgroundLayout.setBackgroundResource(R.drawable.ic_floating_male_shadow);
            } else {
                floatingLayout.setBackgroundResource(R.drawable.shape_floatingview_female_bg);
                backgroundLayout.setBackgroundResource(R.drawable.ic_floating_female_shadow);
            }
        }
        initAnimations();
    }

    @Override
    public void onAttachActivity(Activity activity) {
        this.revealWhenReady(activity);
    }

    private void initAnimations() {
        // Sets CircularReveal's shared configuration each time a bubble is constructed, so it also
        // affects other reveals that use those globals.
        CircularReveal.configure(100L, 200L, R.color.inke_color_1);
        // The first deployer gets an accelerating interpolator and the second a decelerating one;
        // the last two slots stay null.
        CircularReveal.setDeployers(new CircularReveal.AnimatorDeployer() {
            @Override
            public void deployAnimator(Animator animator) {
                applyAccelerate(animator);
            }
        }, new CircularReveal.AnimatorDeployer() {
            @Override
            public void deployAnimator(Animator animator) {
                applyDecelerate(animator);
            }
        }, null, null);
    }

    private static void applyAccelerate(Animator animator) {
        animator.setInterpolator(new AccelerateInterpolator());
    }

    private static void applyDecelerate(Animator animator) {
        animator.setInterpolator(new DecelerateInterpolator());
    }


    /**
     * Re-reads the room and rebinds the bubble; with no room it returns early, leaving the
     * previous content and listener registration as they were.
     */
    public void refresh() {
        liveModel = ClubManager.getInstance().getLiveModel();
        if (liveModel == null) {
            return;
        }
        FloatingWindowManager.getInstance().setFloatingListener(this);
        // Text is set half a second later on the UI thread, and updateInfoText reads the field at
        // that moment, so it shows whatever model is current then.
        UIThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateInfoText();
            }
        }, 500L);
        String creatorPortrait = null != liveModel.creator ? liveModel.creator.getPortrait() : null;
        // Falls back to a bundled resource URI when the creator or its portrait is missing.
        if (TextUtils.isEmpty(creatorPortrait)) {
            creatorPortrait = "res://com.quavatro.cyvozo/2131232309";
        }
        anchorImage.setImageURI(creatorPortrait);
        getBgBitmap();
        // gender 1 selects the male backgrounds; any other value or a missing creator gets the
        // female ones.
        if (null != liveModel && null != liveModel.creator && liveModel.creator.gender == 1) {
            floatingLayout.setBackgroundResource(R.drawable.shape_floatingview_male_bg);
            backgroundLayout.setBackgroundResource(R.drawable.ic_floating_male_shadow);
        } else {
            floatingLayout.setBackgroundResource(R.drawable.shape_floatingview_female_bg);
            backgroundLayout.setBackgroundResource(R.drawable.ic_floating_female_shadow);
        }
    }

    private void updateInfoText() {
        if (null == liveModel)
            return;
        titleView.setText(liveModel.name);
        // For example, show_id 1024 renders as "ID:1024"; %d formats with the default locale's
        // digits.
        roomIdView.setText(String.format(Locale.getDefault(), "ID:%d", liveModel.show_id));
    }

    private void getBgBitmap() {
        if (null == liveModel || null == liveModel.bg) {
            return;
        }
        // Loads only when the picture the status calls for is present: status 1 needs bgPic,
        // status 2 needs prePic, and any other status passes and uses prePic.
        if ((liveModel.bg.getStatus() != 1 || !TextUtils.isEmpty(liveModel.bg.getBgPic())) && (liveModel.bg.getStatus() != 2 || !TextUtils.isEmpty(liveModel.bg.getPrePic()))) {
            String liveUrl = liveModel.bg.getStatus() == 1 ? liveModel.bg.getBgPic() : liveModel.bg.getPrePic();
            // The bg id is passed as the request id, but the callback stores the delivered bitmap
            // without looking at it.
            ImageLoader.fetchBitmap(liveModel.bg.getId(), liveUrl, 0, 0, new ImageLoader.OnBitmapLoaded() {
                @Override
                public void onBitmapLoaded(int requestId, Bitmap data) {
                    onBgBitmapLoaded(requestId, data);
                }
            });
        }
    }

    private void onBgBitmapLoaded(int requestId, Bitmap data) {
        bgBitmap = data;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles dragging first; its result is ignored and true is always
        // returned, so this view keeps receiving the whole gesture.
        super.onTouchEvent(event);
        if (event != null) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchDownTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap is judged only by press duration, not by distance moved.
                    if (isClickEvent()) {
                        onFloatClick();
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    protected boolean isClickEvent() {
        // For example, a down at t and an up at t+120 ms gives 120, which is a click; exactly 150
        // ms already fails.
        long downDuration = System.currentTimeMillis() - touchDownTime;
        return downDuration < 150;//大于150ms,点击无效
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.wellara.chorus.R.id.btn_close) {
            AppLogger.info("FloatingView", "FloatingView is click close！");
            if (null != liveModel) {
                AppLogger.info("FloatingView", "close-showId:" + liveModel.show_id);
            }
            dismiss();
        }
    }

    /**
     * Removal by the floating framework is handled like a close: the room is released and the
     * close listener fires.
     */
    @Override
    protected void onRemove() {
        dismiss();
        resetTouchDelegate();
    }

    @Override
    protected void resetTouchDelegate() {
        if (null != closeButton) {
            closeButton.setTouchDelegate(null);
        }
    }

    /**
     * Tears down in order: leaves the room, marks the window inactive and unregisters this
     * listener before removing it, then notifies and clears the close listener so the same
     * listener is not called twice.
     */
    private void dismiss() {
        //退出房间
        ClubManager.getInstance().release();
        FloatingWindowManager.getInstance().setActive(false);
        FloatingWindowManager.getInstance().setFloatingListener(null);
        FloatingWindowManager.getInstance().remove();
        if (null != closeListener) {
            closeListener.onRoomClosed();
        }
        setOnFloatRoomCloseListener(null);
        if (null != bgBitmap) {
            bgBitmap = null;
        }
    }

    @Override
    public void onFloatingStateChanged(boolean isMoveToEdge) {
        // Forwards whether the bubble snapped to a screen edge to the club session.
        ClubManager.getInstance().setFloatingState(isMoveToEdge);
    }

    @Override
    protected void onFloatClick() {
        // Taps are ignored unless a room is joined or being joined and a foreground activity
        // exists to host the reveal and the navigation.
        if (!ClubManager.getInstance().isInRoom() && !ClubManager.getInstance().isEnteringRoom()) {
            return;
        }
        if (ActivityTracker.INSTANCE.getCurrentActivity() == null) {
            return;
        }
        super.onFloatClick();
        // The fast-click guard runs after the superclass hook, so rapid repeat taps skip only the
        // reveal and the navigation.
        if (ClickUtils.isFastClick(this)) {
            return;
        }
        // Without circular reveal support the room opens at once.
        if (Build.VERSION.SDK_INT < 21) {
            enterRoom(liveModel);
            return;
        }
        this.setBackgroundColor(Color.parseColor("#00000000"));
        // On API 23+ the foreground window draws under a transparent status bar with dark icons;
        // the second visibility call replaces the first flag set.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = ActivityTracker.INSTANCE.getCurrentActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The bubble fades out over 40 ms while the 50 ms reveal runs.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        animator.setDuration(40);
        animator.start();
        CircularReveal.Builder builder = CircularReveal.newBuilder(ActivityTracker.INSTANCE.getCurrentActivity(), this)
                .setDuration(50L);
        // A missing or recycled background bitmap falls back to the default room background
        // drawable.
        if (null == bgBitmap || bgBitmap.isRecycled()) {
            builder.setImageRes(R.drawable.audio_bg);
        } else {
            // Wrapped so that a bitmap recycled during the animation is skipped instead of drawn.
            builder.setImage(RecycleSafeDrawable.create(bgBitmap));
        }
        // Navigation waits until the reveal finishes.
        builder.go(new CircularReveal.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                enterRoomAfterAnimation();
            }
        });
    }

    private void enterRoomAfterAnimation() {
        enterRoom(liveModel);
    }


    /**
     * Opens the room by id from the foreground activity with the floating-view source tag, then
     * unregisters the floating listener and drops the bitmap; the bubble itself is not removed
     * here.
     */
    private void enterRoom(LiveModel liveModel) {
        if (null == liveModel || ActivityTracker.INSTANCE.getCurrentActivity() == null) {
            return;
        }
        AppLogger.info("FloatingView", "FloatingView is click！ goto room");
        DMGT.enterRoomById(ActivityTracker.INSTANCE.getCurrentActivity(), liveModel.id, FromRegistry.INSTANCE.getFloatingView());
        FloatingWindowManager.getInstance().setFloatingListener(null);
        if (null != bgBitmap) {
            bgBitmap = null;
        }
    }

    // 延迟 50ms 后在 activity 上播放展开动画
    public void revealWhenReady(final Activity activity) {
        // Circular reveal needs API 21.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (activity == null) {
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                revealIfAlive(activity);
            }
        }, 50);
    }

    /**
     * The activity may have finished or been destroyed during the 50 ms wait.
     */
    private void revealIfAlive(Activity activity) {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            startCircularReveal(activity);
        }
    }


    /**
     * Covers the activity content with a gender-colored image and shrinks its visible circle onto
     * the bubble center while the bubble fades in.
     */
    private void startCircularReveal(final Activity activity) {
        final int[] location = new int[2];
        getLocationInWindow(location);
        int x = location[0] + getWidth() / 2;
        int y = location[1] + getHeight() / 2;
        // A center of (0,0) is replaced by a fixed point offset from the bottom-right of the
        // screen, using pixel and dp margins.
        if (x == 0 && y == 0) {
            x = DensityUtil.getScreenWidth(activity) - 13 - DensityUtil.dp2px(activity, 93.0F);
            y = FloatingWindowUtils.getScreenHeight(activity) - 56 - DensityUtil.dp2px(activity, 24.0F);
        }
        final Point circleCenter = new Point(x, y);

        final ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (null != liveModel && null != liveModel.creator && liveModel.creator.gender == 1) {
            imageView.setImageResource(R.drawable.shape_floatingview_anim_male_bg);
        } else {
            imageView.setImageResource(R.drawable.shape_floatingview_anim_female_bg);
        }
        FrameLayout contentView = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        int width = contentView.getWidth();
        int height = contentView.getHeight();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        contentView.addView(imageView, width, height);
        if (contentView != null) {
            if (imageView.getParent() == contentView) {
                try {
                    contentView.removeView(imageView);
                } catch (Exception e) {
                    AppLogger.error(e.getMessage());
                }
            }
        }
        // Inserted just below the top-most child of the content frame.
        contentView.addView(imageView, contentView.getChildCount() - 1, layoutParams);
        // The start radius is the distance to the farthest corner plus one, so the overlay starts
        // fully visible; for example, center (900,1700) on 1080x1920 gives sqrt(900²+1700²)≈1923,
        // so 1924.
        int initialRadius = Math.max(circleCenter.x, width - circleCenter.x) * Math.max(circleCenter.x, width - circleCenter.x) + Math.max(circleCenter.y, height - circleCenter.y) * Math.max(circleCenter.y, height - circleCenter.y);
        initialRadius = (int) Math.sqrt(initialRadius) + 1;
        // Shrinks to a 97 dp circle around the bubble center.
        float finalRadius = DensityUtil.dp2px(activity, 97.0F);
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(imageView, circleCenter.x, circleCenter.y, initialRadius, finalRadius);
        circularReveal.setDuration(500);
        circularReveal.setInterpolator(new AccelerateInterpolator());
        circularReveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The overlay is removed when the shrink ends, unless the activity is finishing.
                if (!activity.isFinishing() && imageView.getParent() != null) {
                    try {
                        ((ViewGroup) imageView.getParent()).removeView(imageView);
                    } catch (Exception e) {
                        AppLogger.error(e.getMessage());
                    }
                }
            }
        });
        circularReveal.start();
        // The 700 ms fade-in outlasts the 500 ms reveal.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        fadeIn.setDuration(700);
        fadeIn.start();

    }

    private void setBackgroundRes(int resId) {
        this.setBackgroundResource(resId);
    }


    /**
     * Replaces any previous listener; null turns the callback off.
     */
    public void setOnFloatRoomCloseListener(OnFloatRoomCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * A BitmapDrawable that draws nothing once its bitmap is null or recycled; used as the tap
     * reveal image.
     */
    private static final class RecycleSafeDrawable extends BitmapDrawable {
        public RecycleSafeDrawable(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void draw(Canvas canvas) {
            Bitmap bitmap = getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                super.draw(canvas);
            }
        }

        public static BitmapDrawable create(Bitmap bitmap) {
            return new RecycleSafeDrawable(bitmap);
        }
    }

}
