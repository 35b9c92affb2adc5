/*
 * Shows the avatar of the host who is singing, with a breathing-light SVGA animation, a mute icon
 * and an optional steady rotation of the avatar. initAttributes stores the margin, padding and
 * border width from XML, and initView applies them to the avatar and builds the rotation animator.
 * setImage makes the view visible and loads the portrait. hide() reverses that and stops both
 * animations. BreathLightParseCompletion receives a parsed SVGA entity and installs it in the
 * breathing-light view.
 */
package com.wellara.chorus.ktv.ui.room.card;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.chorus.R;
import com.wellara.chorus.ktv.ui.base.CustomBaseFrameLayout;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.utils.image.ChorusImageLoader;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;

/**
 * 显示正在唱歌的主播的头像
 */
public class KtvUserHeadView extends CustomBaseFrameLayout {
    private SimpleDraweeView headView;
    SVGAImageView breathLightView;
    private ImageView muteIconView;

    private int marginPx;
    private int borderWidth;
    private int paddingPx;

    private UserModel user;

    private ObjectAnimator rotationAnimator;

    // 默认4s 转一圈
    private static final long DEFAULT_ROTATE_DURATION = 4 * 1000;
    SVGAVideoEntity svgaVideoItem;

    public KtvUserHeadView(Context context) {
        super(context);
    }

    public KtvUserHeadView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void initAttributes(Context context, AttributeSet attrs) {
        super.initAttributes(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KtvUserHeadView);

        // Margin and padding are both read from styleable index 0, so they always match; border
        // width comes from index 2. A missing attribute gives 0 px.
        this.marginPx = ta.getDimensionPixelSize(0, 0);
        this.borderWidth = ta.getDimensionPixelSize(2, 0);
        this.paddingPx = ta.getDimensionPixelSize(0, 0);

        ta.recycle();
    }

    @Override
    public void initView() {
        this.headView = (SimpleDraweeView) findViewById(R.id.head_view);
        this.breathLightView = (SVGAImageView) findViewById(R.id.breath_light_view);
        breathLightView.setLoops(0);
        this.muteIconView = (ImageView) findViewById(R.id.head_view_mute);
        this.headView.setPadding(this.paddingPx, this.paddingPx, this.paddingPx, this.paddingPx);

        GenericDraweeHierarchy hierarchy = this.headView.getHierarchy();

        // A border is drawn only if the hierarchy already has rounding params; without rounding,
        // borderWidth has no effect.
        if (hierarchy != null && hierarchy.getRoundingParams() != null) {
            hierarchy.getRoundingParams().setBorder(getResources().getColor(R.color.white), this.borderWidth);
        }

        // The cast needs the parent layout to supply MarginLayoutParams for head_view, otherwise
        // initView throws.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.headView
                .getLayoutParams();
        marginLayoutParams.setMargins(marginPx, marginPx, marginPx, marginPx);

        initRotationAnimator();
    }

    /**
     * user must not be null, because its portrait is read at once; the image is requested at
     * 150×150 with default_head as the placeholder.
     */
    public void setImage(UserModel user) {
        this.user = user;
        String portrait = user.portrait;

        setVisibility(VISIBLE);
        breathLightView.setVisibility(VISIBLE);

        ChorusImageLoader.loadImage(portrait, this.headView, R.drawable.default_head, 150, 150);
    }

    private void initRotationAnimator() {
        // Turns the avatar from 0° to 360° over DEFAULT_ROTATE_DURATION with linear timing,
        // restarting forever, which gives a constant spin of one turn every 4 s.
        this.rotationAnimator = ObjectAnimator.ofFloat(headView, "rotation", 0f, 360f);
        rotationAnimator.setDuration(DEFAULT_ROTATE_DURATION);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
    }

    /**
     * The running check keeps a repeated call from restarting the spin; a new animator is built
     * before each start, so every start begins from 0°.
     */
    public void startRotation() {
        if (this.rotationAnimator.isRunning()) {
            return;
        }
        initRotationAnimator();
        this.rotationAnimator.start();
    }

    /**
     * end() jumps the avatar to the animator's end value of 360°, which looks the same as no
     * rotation.
     */
    public void stopRotation() {
        if (this.rotationAnimator.isRunning()) {
            this.rotationAnimator.end();
        }
    }

    /**
     * 隐藏头像，停止呼吸灯和旋转动画
     */
    public void hide() {
        this.muteIconView.setVisibility(GONE);

        breathLightView.stopAnimation(false);
        breathLightView.setVisibility(GONE);

        setVisibility(GONE);
        stopRotation();
    }

    public void showMuteIcon() {
        this.muteIconView.setVisibility(VISIBLE);
    }

    public void hideMuteIcon() {
        this.muteIconView.setVisibility(GONE);
    }

    /**
     * Only picks the icon image; whether it shows is controlled separately by showMuteIcon and
     * hideMuteIcon.
     */
    public void setMuteState(boolean isMute) {
        if (isMute) {
            this.muteIconView.setImageResource(R.drawable.make_friend_host_mute);
        } else {
            this.muteIconView.setImageResource(R.drawable.make_friend_host_play);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.view_card_link_user_head;
    }

    /**
     * Only the first parsed entity is used: once svgaVideoItem is set, later completions return
     * early. The background is set to transparent before the SVGA drawable is shown and started.
     */
    static final class BreathLightParseCompletion implements SVGAParser.ParseCompletion {
        final KtvUserHeadView view;

        BreathLightParseCompletion(KtvUserHeadView ktvUserHeadView) {
            this.view = ktvUserHeadView;
        }

        @Override
        public void onComplete(SVGAVideoEntity svgaVideoItem) {
            if (this.view.svgaVideoItem != null) {
                return;
            }

            this.view.svgaVideoItem = svgaVideoItem;
            this.view.breathLightView.setBackgroundResource(R.color.transparent);
            this.view.breathLightView.setImageDrawable(new SVGADrawable(this.view.svgaVideoItem));
            this.view.breathLightView.startAnimation();
        }

    }
}
