/*
 * Shows one seat user's avatar with an optional static or SVGA animated frame, a mute indicator
 * with a coloured ring, a position badge and a looping voice ripple. setHeadImage stores an
 * encoding of its three URLs as the view tag and skips rebinding when it matches; async SVGA
 * callbacks compare the tag captured at load time with the current one by reference and drop stale
 * results. The ripple is driven by three flags: rippleLoaded reuses the parsed asset,
 * ripplePlaying blocks duplicate loads, and ripplePending asks playback to stop at the next loop
 * boundary. reset and onDetachedFromWindow clear the tag and flags so the next bind starts fresh.
 */
package com.quavatro.cyvozo.business.audio.union;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.user.portrait.widget.DynamicHeadFrameHelper;
import com.quavatro.cyvozo.common.util.EncodeUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewFrameLayout;
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.image2.PicLoader;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;

public class UnionUserHeadView extends CustomBaseViewFrameLayout {
    private SimpleDraweeView headView;
    private SafetySimpleDraweeView headFrameView;
    private SVGAImageView headFrameDynamicView;
    private SVGAImageView rippleView;
    private ImageView positionImage;
    private ImageView muteView;
    private View rootView;
    public ImageView flowerView;
    private View roundView;

    private Context context;
    /**
     * A value of 1 selects the special badge, mute icon, ring and ripple asset, taking precedence
     * over gender; other values fall through to gender-based or default resources.
     */
    private int positionType = 0;
    private int smallSizePx = 0;
    private int largeSizePx = 0;
    private int mediumSizePx = 0;
    private int frameSizePx = 0;
    /**
     * A value of 1 selects the badge drawables without "unauto" in their names; any other value
     * selects the "unauto" variants.
     */
    private int positionStyle = 0;
    private SVGAParser svgaParser;

    /**
     * True once a ripple asset has been parsed into rippleView, so later starts skip parsing.
     */
    private boolean rippleLoaded = false;
    /**
     * Set by setRipplePending and cleared whenever playback starts or stops; onRepeat checks it.
     */
    private boolean ripplePending = false;
    private boolean ripplePlaying = false;

    public UnionUserHeadView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        // 初始化SVGA解析器
        svgaParser = new SVGAParser(getContext());

        // 初始化尺寸参数
        smallSizePx = DensityUtil.dp2px(this.context, 66.0F);
        mediumSizePx = DensityUtil.dp2px(this.context, 75.0F);
        largeSizePx = DensityUtil.dp2px(this.context, 87.0F);
        frameSizePx = DensityUtil.dp2px(this.context, 87.0F);
    }

    @Override
    protected void initView() {
        headView = (SimpleDraweeView) findViewById(R.id.head_view);
        headFrameView = (SafetySimpleDraweeView) findViewById(com.quavatro.cyvozo.R.id.head_view_frame);
        headFrameDynamicView = (SVGAImageView) findViewById(com.quavatro.cyvozo.R.id.head_view_frame_dy);

        // 初始化Ripple SVGA视图
        rippleView = (SVGAImageView) findViewById(com.quavatro.cyvozo.R.id.ripple_svga);
        // Only onRepeat acts, so a pending stop waits for the current loop to finish instead of
        // cutting the ripple mid-cycle.
        rippleView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onStep(int i, double v) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onRepeat() {
                if (ripplePending) {
                    if (rippleView != null) {
                        rippleView.setVisibility(View.GONE);
                    }
                    // Also clears ripplePending, so the stop happens once per request.
                    stopRippleAnimation();
                }
            }
        });

        positionImage = (ImageView) findViewById(com.quavatro.cyvozo.R.id.linkUserPositionImage);
        // Draws the badge from the current room mode, positionType and positionStyle.
        updatePositionImage();
        muteView = (ImageView) findViewById(com.quavatro.cyvozo.R.id.head_view_mute);
        rootView = findViewById(com.quavatro.cyvozo.R.id.rl_root);
        flowerView = (ImageView) findViewById(com.quavatro.cyvozo.R.id.make_friend_link_flower);
        roundView = findViewById(com.quavatro.cyvozo.R.id.view_round);
    }

    @Override
    protected void onDetachedFromWindow() {
        // After detach, the next showRipple parses the asset again, and the empty tag forces the
        // next setHeadImage to reload even with the same URLs.
        rippleLoaded = false;
        ripplePending = false;
        ripplePlaying = false;
        setTag("");
        super.onDetachedFromWindow();
    }

    public void setPosition(int position) {
        positionType = position;
    }

    /**
     * While a ripple is playing this does nothing; otherwise it restarts the cached animation or
     * parses the asset for this gender and position.
     */
    public void showRipple(int gender) {
        if (!ripplePlaying) {
            loadRipple(gender);
        }
    }

    /**
     * Has effect only while the ripple is playing, since starting or stopping playback clears the
     * flag.
     */
    public void setRipplePending() {
        ripplePending = true;
    }

    public void setHeadImage(String userImg, String svgaThumb, String svgaUrl, String name1) {
        // String concatenation turns a null argument into "null", so nulls still yield a
        // comparable tag.
        String urlTag = EncodeUtils.encode(userImg + svgaThumb + svgaUrl);
        if (getTag() != null && getTag().toString().equals(urlTag)) {
            AppLogger.log("UnionUserHeadView", "-setImage:" + svgaUrl + "-return ,url is them same");
            return;
        }

        setTag(urlTag);
        // Both frame views are hidden first so a frame from the previous user does not remain when
        // showAvatar shows only one or neither.
        headView.setVisibility(View.VISIBLE);
        headFrameView.setVisibility(View.GONE);
        headFrameDynamicView.setVisibility(View.GONE);
        headView.setImageURI(userImg);
        showAvatar(svgaThumb, svgaUrl, name1);
    }

    public void reset() {
        headView.setVisibility(View.GONE);
        headFrameView.setVisibility(View.GONE);
        headFrameDynamicView.setVisibility(View.GONE);
        headFrameDynamicView.stopAnimation();
        muteView.setVisibility(View.GONE);
        stopRippleAnimation();
        rippleLoaded = false;
        if (roundView != null) {
            roundView.setBackgroundColor(Color.TRANSPARENT);
        }
        setTag("");
    }

    /**
     * Muted shows the mute icon, stops the ripple and clears the ring; unmuted picks icon and ring
     * by position type first, then gender 1 for the blue/male set, else the default/female set.
     */
    public void setMuteState(boolean muted, int gender) {
        if (muted) {
            muteView.setVisibility(View.VISIBLE);
            muteView.setImageResource(com.quavatro.cyvozo.R.drawable.inke_union_link_user_mute);
            stopRippleAnimation();
            if (roundView != null) {
                roundView.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            muteView.setVisibility(View.VISIBLE);
            int defaultImg = com.quavatro.cyvozo.R.drawable.inke_union_link_user_mute_no;
            if (positionType == 1) {
                defaultImg = com.quavatro.cyvozo.R.drawable.ic_union_link_user_mute_no_special;
            } else if (1 == gender) {
                defaultImg = com.quavatro.cyvozo.R.drawable.inke_union_link_user_mute_no_blue;
            }
            muteView.setImageResource(defaultImg);

            int defaultRound = com.quavatro.cyvozo.R.drawable.shape_female_circle;
            if (positionType == 1) {
                defaultRound = com.quavatro.cyvozo.R.drawable.shape_circle_position_2;
            } else if (1 == gender) {
                defaultRound = com.quavatro.cyvozo.R.drawable.shape_male_circle;
            }
            if (roundView != null) {
                roundView.setBackgroundResource(defaultRound);
            }
        }
    }

    public void setPositionImage(int type) {
        // Before initView has bound the badge view, the style is not stored either.
        if (positionImage == null) return;
        positionStyle = type;
        updatePositionImage();
    }

    /**
     * Room mode 0 uses the normal set and mode 1 the game set, each chosen by positionType and
     * then positionStyle; for example mode 1, type 0, style 2 gives
     * inke_union_user_position_unauto_game, and any other mode always uses
     * inke_union_user_position.
     */
    public void updatePositionImage() {
        int resId;
        if (ClubManager.getInstance().getRoomMode() == 0) {
            if (positionType == 1) {
                resId = (positionStyle == 1) ? com.quavatro.cyvozo.R.drawable.ic_union_user_position_special
                    : com.quavatro.cyvozo.R.drawable.ic_union_user_position_unauto_special;
            } else {
                resId = (positionStyle == 1) ? com.quavatro.cyvozo.R.drawable.inke_union_user_position
                    : com.quavatro.cyvozo.R.drawable.inke_union_user_position_unauto;
            }
        } else if (ClubManager.getInstance().getRoomMode() == 1) {
            if (positionType == 1) {
                resId = (positionStyle == 1) ? com.quavatro.cyvozo.R.drawable.ic_union_user_position_game_special
                    : com.quavatro.cyvozo.R.drawable.ic_union_user_position_game_unauto_special;
            } else {
                resId = (positionStyle == 1) ? com.quavatro.cyvozo.R.drawable.inke_union_user_position_game
                    : com.quavatro.cyvozo.R.drawable.inke_union_user_position_unauto_game;
            }
        } else {
            // 默认值
            resId = com.quavatro.cyvozo.R.drawable.inke_union_user_position;
        }
        positionImage.setImageResource(resId);
    }

    private void showAvatar(String svgaThumb, String svgaUrl, String name2) {
        // An animated frame URL takes priority; the static thumbnail is shown only when it is
        // empty, and with both empty no frame appears.
        if (!TextUtils.isEmpty(svgaUrl)) {
            headFrameDynamicView.setVisibility(View.VISIBLE);
            loadSvgaAvatar(svgaUrl, svgaThumb, name2);
        } else if (!TextUtils.isEmpty(svgaThumb)) {
            headFrameView.setVisibility(View.VISIBLE);
            PicLoader.loadPic(svgaThumb, headFrameView);
        }
    }

    private void loadSvgaAvatar(String svgaUrl, final String svgaThumb, final String name2) {
        // Captures the binding token so callbacks arriving after a rebind or reset can be
        // recognised as stale.
        final Object bindTag = getTag();
        SVGAParser.ParseCompletion callback = new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                // A null handler means the view is not attached, and a changed tag means the view
                // was rebound; in both cases the result is dropped.
                if (getHandler() == null || bindTag != getTag()) {
                    return;
                }
                DynamicHeadFrameHelper.INSTANCE.mergeDynamicFrame(videoItem, name2, headFrameDynamicView);
            }

            @Override
            public void onError() {
                if (getHandler() == null) {
                    return;
                }
                // The fallback is posted to the view's handler, and SVGAComplete re-checks the tag
                // before showing the static thumbnail.
                getHandler().post(() -> SVGAComplete(svgaThumb));
                AppLogger.e("UnionUserHeadView, 加载播放svga动画失败！");
            }

            private void SVGAComplete(String thumb) {
                if (headFrameView != null && bindTag == getTag()) {
                    headFrameView.setVisibility(View.VISIBLE);
                    PicLoader.loadPic(thumb, headFrameView);
                }
            }
        };
        try {
            // A malformed URL is only printed; neither callback runs, so the thumbnail fallback is
            // not loaded.
            svgaParser.parse(new URL(svgaUrl), callback);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void loadRipple(int gender) {
        if (rippleView == null) return;

        // The video item set earlier is still held by rippleView, so playback restarts without
        // parsing.
        if (rippleLoaded) {
            startRippleAnimation();
            return;
        }

        String assetName;
        // Position type 1 overrides gender; otherwise gender 1 uses the male asset and any other
        // value the female one.
        if (positionType == 1) {
            assetName = "mic/voice_ripple_position_2.svga";
        } else if (1 == gender) {
            assetName = "mic/voice_ripple_male.svga";
        } else {
            assetName = "mic/voice_ripple_female.svga";
        }

        SVGAParser.ParseCompletion callback = new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                if (rippleView != null) {
                    rippleView.setVideoItem(videoItem);
                    startRippleAnimation();
                    // Marked loaded only after a successful parse, so a failed parse is retried on
                    // the next showRipple.
                    rippleLoaded = true;
                }
            }

            @Override
            public void onError() {
                stopRippleAnimation();
                rippleLoaded = false;
                AppLogger.e("UnionUserHeadView, 加载播放svga动画失败！ripple");
            }
        };

        try {
            svgaParser.parse(assetName, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startRippleAnimation() {
        if (rippleView != null) {
            rippleView.setVisibility(View.VISIBLE);
            // A loop count of -1 makes the ripple repeat until stopRippleAnimation is called,
            // either directly or from onRepeat while a stop is pending.
            rippleView.setLoops(-1);
            rippleView.startAnimation();
            ripplePlaying = true;
            ripplePending = false;
        }
    }

    private void stopRippleAnimation() {
        if (rippleView != null) {
            rippleView.setVisibility(View.GONE);
            rippleView.stopAnimation();
            ripplePlaying = false;
            ripplePending = false;
        }
    }

    @Override
    protected int getLayoutId() {
        return com.quavatro.cyvozo.R.layout.inke_union_link_user_head;
    }
}
