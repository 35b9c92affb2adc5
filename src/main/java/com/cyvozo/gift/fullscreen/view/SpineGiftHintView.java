/*
 * Plays a sender hint over a gift: initViews looks up the child views and builds one AnimatorSet,
 * and each show(model) call binds the sender's portrait, nick and hint text and starts that same
 * set. In the set the background and avatar container scale in over 600 ms, the name fades in at
 * 600 ms, the message appears at 650 ms and the whole container fades out from 5250 to 5500 ms.
 * Listeners on the set restore visibility at start and hide the parts at the end so it can replay.
 * Tapping the avatar sends a profile track event and hands the sender to a UserModelCallback.
 */
package com.cyvozo.gift.fullscreen.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.cyvozo.gift.spine.model.SpineHintModel;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.userinfo.UserModelCallback;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUserProfile;
import com.quavatro.cyvozo.tracker.Trackers;

public class SpineGiftHintView extends CustomBaseViewRelative implements View.OnClickListener {

    /* 提示UI */
    private RelativeLayout container;           // 帧动画容器
    private RelativeLayout headContainer;       // 头像容器
    private ImageView background;               // 低端透明背景
    private ImageView headStroke;               // 头像描边
    private SimpleDraweeView headImage;         // 头像
    private TextView senderName;                // 标题
    private TextView senderMessage;             // 内容

    /* 动画 */
    private ObjectAnimator nameFadeAnimator;       // 标题渐入动画
    private ObjectAnimator messageFadeAnimator;    // 内容渐入动画
    private ObjectAnimator hideAnimator;           // 淡出动画
    private AnimatorSet sequenceAnimator;          // 总动画集合


    /**
     * Model from the last accepted show call; onClick reads its sender, so it stays null until
     * show succeeds.
     */
    private SpineHintModel hintModel;

    // 构造函数 -------------------------------------------

    public SpineGiftHintView(Context context) {
        super(context);
    }

    public SpineGiftHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 基础方法 -------------------------------------------

    @Override
    protected int getLayoutId() {
        return R.layout.layout_spine_hint;
    }

    /**
     * 初始化View
     */
    @Override
    protected void initViews() {
        container = (RelativeLayout) findViewById(R.id.container_spine_hint);
        headContainer = (RelativeLayout) findViewById(R.id.head_container_spine_hint);
        background = (ImageView) findViewById(R.id.img_spine_hint_bg);
        headStroke = (ImageView) findViewById(R.id.img_spine_hint_head_storke);
        headImage = (SimpleDraweeView) findViewById(R.id.img_spine_hint_head);
        headImage.setOnClickListener(this);
        senderName = (TextView) findViewById(R.id.tv_spine_hint_sender_name);
        senderMessage = (TextView) findViewById(R.id.tv_spine_hint_sender_message);

        // Must follow the lookups, since every animator built there targets one of these fields.
        setupAnimations();
    }

    /**
     * 设置动画
     */
    private void setupAnimations() {
        sequenceAnimator = new AnimatorSet();

        // 背景动画
        ObjectAnimator backgroundScaleX = ObjectAnimator.ofFloat(
                background, View.SCALE_X, 0f, 1f
        );
        // Scales only along X from 0, so the background grows out horizontally from its pivot.
        backgroundScaleX.setDuration(600);

        // 头像容器动画， 拉伸
        ObjectAnimator headContainerScaleX = ObjectAnimator.ofFloat(
                headContainer, View.SCALE_X, 0f, 1f
        );
        headContainerScaleX.setDuration(600);

        ObjectAnimator headContainerScaleY = ObjectAnimator.ofFloat(
                headContainer, View.SCALE_Y, 0f, 1f
        );
        headContainerScaleY.setDuration(600);


        // 标题动画
        nameFadeAnimator = ObjectAnimator.ofFloat(senderName, View.ALPHA, 0f, 1f);
        nameFadeAnimator.setDuration(100);
        // Starts when the 600 ms scale-in ends and is fully visible by 700 ms.
        nameFadeAnimator.setStartDelay(600);

        // 内容动画
        messageFadeAnimator = ObjectAnimator.ofFloat(senderMessage, View.ALPHA, 0f, 1f);
        messageFadeAnimator.setDuration(1);
        // A 1 ms duration makes the message appear almost at once, 50 ms after the name starts
        // fading.
        messageFadeAnimator.setStartDelay(650);

        // 淡出动画
        hideAnimator = ObjectAnimator.ofFloat(container, View.ALPHA, 1f, 0f);
        hideAnimator.setDuration(250);
        // Runs from 5250 to 5500 ms, which makes 5500 ms the length of the whole set.
        hideAnimator.setStartDelay(5250);



        // Every animator starts together, so the sequence comes only from the start delays above;
        // changing one delay shifts only that step.
        sequenceAnimator.play(backgroundScaleX)
                .with(headContainerScaleX).with(headContainerScaleY)
                .with(nameFadeAnimator).with(messageFadeAnimator)
                .with(hideAnimator);
        sequenceAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Undoes the end state of a previous run: the parts made invisible there and the
                // container alpha left at 0 by hideAnimator.
                background.setVisibility(VISIBLE);
                headImage.setVisibility(VISIBLE);
                headStroke.setVisibility(VISIBLE);
                container.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Puts both texts back to alpha 0 so their fade-ins start from hidden on the next
                // run.
                senderName.setAlpha(0f);
                senderMessage.setAlpha(0f);
                background.setVisibility(INVISIBLE);
                headImage.setVisibility(INVISIBLE);
                headStroke.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * 映射数据到View
     * 显示提示动画
     */
    public void show(SpineHintModel model) {
        // A null model or sender leaves the view as it was, without starting the animation.
        if (model == null || model.senderUser == null) {
            return;
        }
        this.hintModel = model;

        // With an empty portrait the image from a previous show stays in place.
        if (!StringUtils.isEmpty(model.senderUser.getPortrait())) {
            headImage.setImageURI(model.senderUser.getPortrait());
        }

        senderName.setText(model.senderUser.nick);
        senderMessage.setText(model.hintContent);

        container.setAlpha(1f);
        sequenceAnimator.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_spine_hint_head) {
            if (hintModel != null && hintModel.senderUser != null) {
                TrackUserProfile profile = new TrackUserProfile();
                // The tracked uid is the sender id as text, with gift recorded as the entry point.
                profile.obj_uid = String.valueOf(hintModel.senderUser.id);
                profile.enter = "gift";
                Trackers.getInstance().sendTrackData(profile);
                UserModelCallback userModelCallback = ServiceCenter.get(UserModelCallback.class);
                // Without a registered callback only the track event is sent.
                if (userModelCallback != null && hintModel.senderUser != null) {
                    userModelCallback.onUser(hintModel.senderUser);
                }
            }
        }
    }
}
