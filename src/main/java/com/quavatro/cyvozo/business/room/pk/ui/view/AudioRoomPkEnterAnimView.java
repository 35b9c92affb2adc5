/*
 * Plays a one-shot PK entry animation that shows both rooms side by side. The A side goes on the
 * left when its liveid is this room's; otherwise the B side does. playEnterAnimation rebuilds the
 * fade animators, reads the current rank model and fills names and avatars, then either starts the
 * fade-in right away or first parses the SVGA file. The steps are chained: the 100 ms fade-in
 * starts the SVGA, and the SVGA's finish callback starts the 100 ms fade-out. The fade-out's end
 * hides the view, sets ready back to true and calls the AnimEndListener. ready guards against
 * overlapping runs, and svgaLoaded avoids parsing the file twice.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.room.pk.RoomPkManager;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel;
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView;
import com.quavatro.cyvozo.render.SvgaCallbackAdapter;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class AudioRoomPkEnterAnimView extends CustomBaseViewRelative {

    private TextView leftNameView;
    private TextView rightNameView;
    private AutoScaleDraweeView leftAvatarView;
    private AutoScaleDraweeView rightAvatarView;

    private SVGAImageView svgaView;

    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    private AnimEndListener animEndListener;
    private SVGAParser svgaParser;
    private boolean svgaLoaded = false;
    /**
     * ready is true when no run is in progress; playEnterAnimation sets it false, and the fade-out
     * end or an early exit sets it back.
     */
    private boolean ready = true;

    private RoomPkRankModel.InfoBean.AInfoBean leftInfo;
    private RoomPkRankModel.InfoBean.AInfoBean rightInfo;

    public AudioRoomPkEnterAnimView(Context context) {
        super(context);
    }

    public AudioRoomPkEnterAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        leftNameView = (TextView) findViewById(R.id.tv_name_left);
        rightNameView = (TextView) findViewById(R.id.tv_name_right);
        leftAvatarView = (AutoScaleDraweeView) findViewById(R.id.iv_left);
        rightAvatarView = (AutoScaleDraweeView) findViewById(R.id.iv_right);

        svgaParser = new SVGAParser(getContext());
        svgaView = (SVGAImageView) findViewById(R.id.pk_enter_svga);
        // setLoops(1) in loadSvga makes this fire after one pass, which hands off to the fade-out.
        svgaView.setCallback(new SvgaCallbackAdapter() {
            @Override
            public void onFinished() {
                super.onFinished();

                //播放消失动画
                if (hideAnimator != null) {
                    hideAnimator.start();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Dropping listeners keeps a pending fade from starting the SVGA, hiding the view or
        // calling the end listener after detach. Resetting svgaLoaded makes the next run parse the
        // file again.
        if (showAnimator != null) {
            showAnimator.removeAllListeners();
        }

        if (hideAnimator != null) {
            hideAnimator.removeAllListeners();
        }

        ready = true;
        svgaLoaded = false;
    }

    private void setupAnimators() {
        //alpha [0, 1]
        showAnimator = ObjectAnimator.ofFloat(this, "alpha", 0F, 1F);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                //淡入完成，播放svga
                if (svgaView != null) {
                    svgaView.startAnimation();
                }
            }
        });
        showAnimator.setDuration(100);

        //alpha [1, 0]
        hideAnimator = ObjectAnimator.ofFloat(this, "alpha", 1F, 0F);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                //淡出开始时，svga停在最后一帧
                if (svgaView != null) {
                    // Jumping to the last frame keeps the final pose on screen while the view
                    // fades.
                    svgaView.stepToPercentage(1, false);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                setVisibility(GONE);
                ready = true;

                if (svgaView != null) {
                    svgaView.stopAnimation();
                }

                if (animEndListener != null) {
                    animEndListener.onAnimationEnd();
                }
            }
        });
        hideAnimator.setDuration(100);
    }

    public void playEnterAnimation() {
        if(!ready) return;
        // New animators are built on every call, so each run gets fresh listeners bound to this
        // view.
        setupAnimators();
        
        if (showAnimator != null && showAnimator.isRunning()) return;
        if (hideAnimator != null && hideAnimator.isRunning()) return;

        ready = false;
        // The view stays hidden while the new names and avatars are set, so the previous run's
        // contents aren't shown meanwhile.
        setVisibility(GONE);

        RoomPkRankModel model = RoomPkManager.getInstance().getRankModel();
        // Returning here resets ready, so a later call can try again.
        if (model == null || model.info == null || model.info.a_info == null || model.info.b_info == null) {
            ready = true;
            return;
        }

        RoomPkRankModel.InfoBean info = model.info;
        // Example: if a_info.liveid equals this room's live id, a_info goes left and b_info right;
        // any other value puts b_info on the left.
        if (TextUtils.equals(info.a_info.liveid, ClubManager.getInstance().getLiveId())) {
            leftInfo = info.a_info;
            rightInfo = info.b_info;
        }else {
            leftInfo = info.b_info;
            rightInfo = info.a_info;
        }

        if (leftNameView != null) {
            leftNameView.setText(leftInfo.name);
        }

        if (rightNameView != null) {
            rightNameView.setText(rightInfo.name);
        }

        if (leftAvatarView != null) {
            leftAvatarView.setImageURI(leftInfo.portrait);
        }

        if (rightAvatarView != null) {
            rightAvatarView.setImageURI(rightInfo.portrait);
        }

        //播放svga动效
        if (svgaLoaded && svgaView != null) {
            // Rewinding to frame 0 without playing keeps the fade-in from showing the last frame
            // left from the previous run.
            svgaView.stepToPercentage(0, false);
            if (showAnimator != null) {
                setVisibility(VISIBLE);
                showAnimator.start();
            }
        } else {
            loadSvga();
        }
    }

    private void loadSvga() {
        if (svgaLoaded) return;

        try {
            // The callback, not this call, continues the run: onComplete stores the drawable, sets
            // one loop, marks the file loaded, rewinds and starts the fade-in.
            svgaParser.parse("pk/pk_enter.svga", new SVGAParser.ParseCompletion() {
                @Override 
                public void onError() { 
                } 
                @Override 
                public void onComplete(SVGAVideoEntity videoItem) {
                    // 加载完成，播放svga
                    if (svgaView != null) {
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        svgaView.setImageDrawable(drawable);
                        svgaView.setLoops(1);
                        svgaLoaded = true;
                        setVisibility(VISIBLE);
                        svgaView.stepToPercentage(0, false);
                        if (showAnimator != null) {
                            showAnimator.start();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is called after the fade-out has hidden the view and reset ready, so it may
     * start another run.
     */
    public void setPkEnterAnimEndListener(AnimEndListener listener) {
        this.animEndListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_room_pk_enter_anim;
    }

    public interface AnimEndListener {
        void onAnimationEnd();
    }
}
