/*
 * Shows a live match panel that puts two rooms side by side, each with up to three top
 * contributors, a shared score progress bar and a countdown. updateData is the entry point: it
 * checks and orders incoming RoomPkRankModel snapshots, picks which room goes on the left, and
 * then fills names, contributor slots, scores and the countdown. The countdown subscription and
 * the snapshot stored in pkRankModel are the shared state. When the countdown reaches zero,
 * scheduleEnd waits end_duration and then calls onPkFinished, which resets PkManager and tells the
 * CountDownListener. The panel collapses to 112 dp and expands through two lazily built animators,
 * and updateForResult turns the same view into a static summary for the result dialog.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.business.audio.club.AudioClubUserHolder;
import com.quavatro.cyvozo.business.audio.club.view.ScoreFormatter;
import com.quavatro.cyvozo.business.room.pk.PkManager;
import com.quavatro.cyvozo.business.room.pk.PkRankStats;
import com.quavatro.cyvozo.business.room.pk.event.PkRankEvent;
import com.quavatro.cyvozo.base.ui.util.DisplayUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankInfoModel;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel;
import com.quavatro.cyvozo.business.room.ui.dialog.RoomUserInfoDialog;
import com.quavatro.cyvozo.common.plugin.model.AccountManager;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.mechanism.url.UrlUtils;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.i;

public class AudioRoomPkRankView extends CustomBaseViewRelative implements View.OnClickListener {

    private TextView tvLeftName, tvRightName;
    private ImageView ivLeftUser, ivRightUser;
    private TextView tvCountdownTime;
    private AudioRoomPkProgressBar pkProgressBar;

    /**
     * Each contributor slot has two portrait views that always get the same icon; only the sd ones
     * and the rl_* rows take clicks.
     */
    private SimpleDraweeView leftPortrait1, leftPortrait2, leftPortrait3;
    private SimpleDraweeView sdPortraitL1, sdPortraitL2, sdPortraitL3;
    private TextView tvLeftName1, tvLeftName2, tvLeftName3;
    private TextView tvLeftRank1, tvLeftRank2, tvLeftRank3;

    private SimpleDraweeView rightPortrait1, rightPortrait2, rightPortrait3;
    private SimpleDraweeView sdPortraitR1,sdPortraitR2, sdPortraitR3;
    private TextView tvRightName1, tvRightName2, tvRightName3;
    private TextView tvRightRank1, tvRightRank2, tvRightRank3;

    private LinearLayout simpleLayout;
    private LinearLayout detailLayout;
    private ImageButton arrowButton;
    private RelativeLayout rootLayout;
    /**
     * Built on first use and then reused, so a second tap while one is running does not restart
     * it.
     */
    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;
    /**
     * One instance is reused for every height change, including each animation frame.
     */
    private FrameLayout.LayoutParams layoutParams;

    /**
     * Holds the active countdown; every path that starts or ends a countdown unsubscribes and
     * nulls it first, so only one ticks at a time.
     */
    private Subscription countDownSubscription;
    private SimpleDateFormat timeFormat;

    private boolean isLeftSelf = false;
    /**
     * Image used for empty slots and for entries without an icon; resetSlot and loadPortrait both
     * fall back to it.
     */
    private Uri placeholderUri = Uri.parse("res://com.quavatro.cyvozo/2131232121");
    private CountDownListener countDownListener;
    /**
     * Last accepted snapshot; its time_stamp decides whether later snapshots are kept, and
     * scheduleEnd and onPkFinished read their durations and id from it.
     */
    private RoomPkRankModel pkRankModel;

    /**
     * Cached after each accepted update so that clicks on names and portraits use the same sides
     * that are on screen.
     */
    private RoomPkRankModel.InfoBean.AInfoBean leftInfo;
    private RoomPkRankModel.InfoBean.AInfoBean rightInfo;
    private RoomPkRankModel.InfoBean.PkResultInfoBean.ResultBean leftResult;
    private RoomPkRankModel.InfoBean.PkResultInfoBean.ResultBean rightResult;

    /**
     * Changed only in the animator end callbacks, so toggleExpand sees the old value until an
     * animation finishes.
     */
    private boolean isCollapsed = true;
    private boolean clickEnabled = true; // false：结果对话框中，禁用点击

    public AudioRoomPkRankView(Context context) {
        super(context);
    }

    public AudioRoomPkRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        // Clicks on both head images go to onClick, which gates them on clickEnabled.
        tvLeftName = (TextView) findViewById(R.id.tv_l_name);
        tvRightName = (TextView) findViewById(R.id.tv_r_name);
        ivLeftUser = (ImageView) findViewById(R.id.iv_left_user);
        ivRightUser = (ImageView) findViewById(R.id.iv_right_user);
        ivLeftUser.setOnClickListener(this);
        ivRightUser.setOnClickListener(this);

        tvCountdownTime = (TextView) findViewById(R.id.tv_countdown_time);
        pkProgressBar = (AudioRoomPkProgressBar) findViewById(R.id.pk_progress_bar);

        leftPortrait1 = (SimpleDraweeView) findViewById(R.id.l_portrait_1);
        leftPortrait2 = (SimpleDraweeView) findViewById(R.id.l_portrait_2);
        leftPortrait3 = (SimpleDraweeView) findViewById(R.id.l_portrait_3);
        sdPortraitL1 = (SimpleDraweeView) findViewById(R.id.sd_portrait_l_1);
        sdPortraitL1.setOnClickListener(this);
        sdPortraitL2 = (SimpleDraweeView) findViewById(R.id.sd_portrait_l_2);
        sdPortraitL2.setOnClickListener(this);
        sdPortraitL3 = (SimpleDraweeView) findViewById(R.id.sd_portrait_l_3);
        sdPortraitL3.setOnClickListener(this);
        tvLeftName1 = (TextView) findViewById(R.id.tv_name_l_1);
        tvLeftName2 = (TextView) findViewById(R.id.tv_name_l_2);
        tvLeftName3 = (TextView) findViewById(R.id.tv_name_l_3);
        tvLeftRank1 = (TextView) findViewById(R.id.tv_rank_l_1);
        tvLeftRank2 = (TextView) findViewById(R.id.tv_rank_l_2);
        tvLeftRank3 = (TextView) findViewById(R.id.tv_rank_l_3);

        rightPortrait1 = (SimpleDraweeView) findViewById(R.id.r_portrait_1);
        rightPortrait2 = (SimpleDraweeView) findViewById(R.id.r_portrait_2);
        rightPortrait3 = (SimpleDraweeView) findViewById(R.id.r_portrait_3);
        sdPortraitR1 = (SimpleDraweeView) findViewById(R.id.sd_portrait_r_1);
        sdPortraitR1.setOnClickListener(this);
        sdPortraitR2 = (SimpleDraweeView) findViewById(R.id.sd_portrait_r_2);
        sdPortraitR2.setOnClickListener(this);
        sdPortraitR3 = (SimpleDraweeView) findViewById(R.id.sd_portrait_r_3);
        sdPortraitR3.setOnClickListener(this);
        tvRightName1 = (TextView) findViewById(R.id.tv_name_r_1);
        tvRightName2 = (TextView) findViewById(R.id.tv_name_r_2);
        tvRightName3 = (TextView) findViewById(R.id.tv_name_r_3);
        tvRightRank1 = (TextView) findViewById(R.id.tv_rank_r_1);
        tvRightRank2 = (TextView) findViewById(R.id.tv_rank_r_2);
        tvRightRank3 = (TextView) findViewById(R.id.tv_rank_r_3);

        simpleLayout = (LinearLayout) findViewById(R.id.ll_simple);
        detailLayout = (LinearLayout) findViewById(R.id.ll_detail);
        // Starts collapsed; resetLayout below applies the full collapsed state, including
        // placeholder slots.
        detailLayout.setVisibility(View.GONE);
        arrowButton = (ImageButton) findViewById(R.id.ibtn_arror);
        arrowButton.setImageResource(R.drawable.icon_room_pk_arror_down);
        arrowButton.setOnClickListener(this);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        resetLayout();

        // Formats a millisecond count as minutes and seconds; the GMT zone keeps the local offset
        // out, so 65000 ms prints "01:05".
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        // Whole rows are clickable too, and onClick maps each one to the same index as its
        // portrait.
        findViewById(R.id.rl_l_1).setOnClickListener(this);
        findViewById(R.id.rl_l_2).setOnClickListener(this);
        findViewById(R.id.rl_l_3).setOnClickListener(this);
        findViewById(R.id.rl_r_1).setOnClickListener(this);
        findViewById(R.id.rl_r_2).setOnClickListener(this);
        findViewById(R.id.rl_r_3).setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Forces the collapsed 112 dp height each time the view is attached, whatever layout
        // params it had before.
        setHeight(DisplayUtils.dpToPx(getContext(), 112));
    }

    /**
     * Puts the panel back into its collapsed state, stops the countdown and clears all six slots.
     * pkRankModel is not cleared, so the timestamp check in updateData still compares against the
     * last snapshot.
     */
    public void resetLayout() {
        isCollapsed = true;
        setHeight(DisplayUtils.dpToPx(getContext(), 112));
        setBackgroundRes(R.drawable.icon_room_pk_rank_close_bg);

        if (simpleLayout != null) {
            simpleLayout.setVisibility(View.VISIBLE);
        }
        if (detailLayout != null) {
            detailLayout.setVisibility(View.GONE);
        }
        if (arrowButton != null) {
            arrowButton.setImageResource(R.drawable.icon_room_pk_arror_down);
        }
        if (countDownSubscription != null) {
            countDownSubscription.unsubscribe();
            countDownSubscription = null;
        }
        resetSlot(leftPortrait1, sdPortraitL1, tvLeftName1, tvLeftRank1);
        resetSlot(leftPortrait2, sdPortraitL2, tvLeftName2, tvLeftRank2);
        resetSlot(leftPortrait3, sdPortraitL3, tvLeftName3, tvLeftRank3);
        resetSlot(rightPortrait1, sdPortraitR1, tvRightName1, tvRightRank1);
        resetSlot(rightPortrait2, sdPortraitR2, tvRightName2, tvRightRank2);
        resetSlot(rightPortrait3, sdPortraitR3, tvRightName3, tvRightRank3);
    }

    /**
     * 更新PK排位数据
     * @param rankModel 排位信息
     */
    public void updateData(RoomPkRankModel rankModel) {
        // Rejects the snapshot if any block needed below is missing or either side lacks a liveid,
        // so the rest of the method can dereference these fields freely.
        if (rankModel == null || rankModel.info == null ||
                rankModel.info.pk_base_info == null ||
                rankModel.info.pk_result_info == null ||
                rankModel.info.a_info == null ||
                rankModel.info.b_info == null ||
                TextUtils.isEmpty(rankModel.info.a_info.liveid) ||
                TextUtils.isEmpty(rankModel.info.b_info.liveid)) {
            return;
        }
        // Drops snapshots older than the stored one; equal timestamps pass, so a repeat of the
        // same snapshot is drawn again.
        if (pkRankModel != null && rankModel.info.pk_base_info.time_stamp < pkRankModel.info.pk_base_info.time_stamp) {
            return;
        }
        pkRankModel = rankModel;
        // Restarts the countdown from this snapshot's duration on every accepted update, not only
        // on the first.
        setCountDownTime(rankModel.info.pk_base_info.duration);

        RoomPkRankModel.InfoBean.AInfoBean aInfo = rankModel.info.a_info;
        RoomPkRankModel.InfoBean.AInfoBean bInfo = rankModel.info.b_info;
        // If room A is the current user's room it goes on the left; otherwise B goes on the left,
        // so the user's own room is always on the left when it takes part.
        isLeftSelf = TextUtils.equals(aInfo.liveid, AudioClubUserHolder.getInstance().getLiveId());

        RoomPkRankModel.InfoBean.PkResultInfoBean.ResultBean resultA = rankModel.info.pk_result_info.a_result;
        RoomPkRankModel.InfoBean.PkResultInfoBean.ResultBean resultB = rankModel.info.pk_result_info.b_result;

        // Names, results and scores are all swapped with the same flag, so each side's header,
        // slots and bar segment stay matched.
        leftInfo = isLeftSelf ? aInfo : bInfo;
        setLeftPkInfo(leftInfo);
        rightInfo = isLeftSelf ? bInfo : aInfo;
        setRightPkInfo(rightInfo);

        leftResult = isLeftSelf ? resultA : resultB;
        setLeftPkRankInfo(leftResult);
        rightResult = isLeftSelf ? resultB : resultA;
        setRightPkRankInfo(rightResult);

        // Gets the raw A and B results and swaps them itself using isLeftSelf.
        updateProgress(resultA, resultB);
    }

    /**
     * Fills the three left slots from rank_list in order. A null result changes nothing, while an
     * empty list clears all three slots.
     */
    private void setLeftPkRankInfo(RoomPkRankModel.InfoBean.PkResultInfoBean.ResultBean result) {
        if (result == null) {
            return;
        }
        if (CollectionUtils.isEmpty(result.rank_list)) {
            resetSlot(leftPortrait1, sdPortraitL1, tvLeftName1, tvLeftRank1);
            resetSlot(leftPortrait2, sdPortraitL2, tvLeftName2, tvLeftRank2);
            resetSlot(leftPortrait3, sdPortraitL3, tvLeftName3, tvLeftRank3);
            return;
        }

        int size = result.rank_list.size();
        // Clears the slots the list will not reach: size 2 clears slot 3, and size 1 clears slots
        // 2 and 3.
        if (size <= 2) {
            resetSlot(leftPortrait3, sdPortraitL3, tvLeftName3, tvLeftRank3);
        }
        if (size <= 1) {
            resetSlot(leftPortrait2, sdPortraitL2, tvLeftName2, tvLeftRank2);
        }

        // Index 0 and 1 go to slots 1 and 2. Every later index goes to slot 3, so with five
        // entries slot 3 shows the fifth. A null entry clears its slot instead of keeping old
        // content.
        for (int i=0; i<size; i++) {
            RoomPkRankInfoModel rankInfo = result.rank_list.get(i);
            if (i == 0) {
                if (rankInfo == null) {
                    resetSlot(leftPortrait1, sdPortraitL1, tvLeftName1, tvLeftRank1);
                } else {
                    loadPortrait(leftPortrait1, rankInfo.icon);
                    loadPortrait(sdPortraitL1, rankInfo.icon);
                    setNameText(tvLeftName1, rankInfo.name);
                    // true puts the heart icon on the left of the score text for this side.
                    setRankText(tvLeftRank1, rankInfo.gender, "" + ScoreFormatter.format(rankInfo.score), true);
                }
            } else if (i == 1) {
                if (rankInfo == null) {
                    resetSlot(leftPortrait2, sdPortraitL2, tvLeftName2, tvLeftRank2);
                } else {
                    loadPortrait(leftPortrait2, rankInfo.icon);
                    loadPortrait(sdPortraitL2, rankInfo.icon);
                    setNameText(tvLeftName2, rankInfo.name);
                    setRankText(tvLeftRank2, rankInfo.gender, "" + ScoreFormatter.format(rankInfo.score), true);
                }
            } else {
                if (rankInfo == null) {
                    resetSlot(leftPortrait3, sdPortraitL3, tvLeftName3, tvLeftRank3);
                } else {
                    loadPortrait(leftPortrait3, rankInfo.icon);
                    loadPortrait(sdPortraitL3, rankInfo.icon);
                    setNameText(tvLeftName3, rankInfo.name);
                    setRankText(tvLeftRank3, rankInfo.gender, "" + ScoreFormatter.format(rankInfo.score), true);
                }
            }
        }
    }

    /**
     * Empties one slot: both portraits get the placeholder and an empty tag, the name shows the
     * vacant label, and the score text is hidden.
     */
    private void resetSlot(SimpleDraweeView portrait, SimpleDraweeView sdPortrait,
                           TextView tv, TextView tvRank) {
        portrait.setImageURI(placeholderUri);
        portrait.setTag("");
        sdPortrait.setImageURI(placeholderUri);
        sdPortrait.setTag("");
        setNameText(tv, "虚位以待");
        tvRank.setVisibility(View.GONE);
    }

    /**
     * Same slot logic as the left side, but the score icon is placed on the right.
     */
    private void setRightPkRankInfo(RoomPkRankModel.InfoBean.PkResultInfoBean.ResultBean result) {
        if (result == null) {
            return;
        }
        if (CollectionUtils.isEmpty(result.rank_list)) {
            resetSlot(rightPortrait1, sdPortraitR1, tvRightName1, tvRightRank1);
            resetSlot(rightPortrait2, sdPortraitR2, tvRightName2, tvRightRank2);
            resetSlot(rightPortrait3, sdPortraitR3, tvRightName3, tvRightRank3);
            return;
        }

        int size = result.rank_list.size();
        if (size <= 2) {
            resetSlot(rightPortrait3, sdPortraitR3, tvRightName3, tvRightRank3);
        }
        if (size <= 1) {
            resetSlot(rightPortrait2, sdPortraitR2, tvRightName2, tvRightRank2);
        }

        for (int i=0; i<size; i++) {
            RoomPkRankInfoModel rankInfo = result.rank_list.get(i);
            if (i == 0) {
                if (rankInfo == null) {
                    resetSlot(rightPortrait1, sdPortraitR1, tvRightName1, tvRightRank1);
                } else {
                    loadPortrait(rightPortrait1, rankInfo.icon);
                    loadPortrait(sdPortraitR1, rankInfo.icon);
                    setNameText(tvRightName1, rankInfo.name);
                    setRankText(tvRightRank1, rankInfo.gender, "" + ScoreFormatter.format(rankInfo.score), false);
                }
            } else if (i == 1) {
                if (rankInfo == null) {
                    resetSlot(rightPortrait2, sdPortraitR2, tvRightName2, tvRightRank2);
                } else {
                    loadPortrait(rightPortrait2, rankInfo.icon);
                    loadPortrait(sdPortraitR2, rankInfo.icon);
                    setNameText(tvRightName2, rankInfo.name);
                    setRankText(tvRightRank2, rankInfo.gender, "" + ScoreFormatter.format(rankInfo.score), false);
                }
            } else {
                if (rankInfo == null) {
                    resetSlot(rightPortrait3, sdPortraitR3, tvRightName3, tvRightRank3);
                } else {
                    loadPortrait(rightPortrait3, rankInfo.icon);
                    loadPortrait(sdPortraitR3, rankInfo.icon);
                    setNameText(tvRightName3, rankInfo.name);
                    setRankText(tvRightRank3, rankInfo.gender, "" + ScoreFormatter.format(rankInfo.score), false);
                }
            }
        }
    }

    /**
     * Cancels any running countdown, then starts a new one for the given duration after correcting
     * for PkManager's time offset.
     */
    private void setCountDownTime(int time) {
        if (countDownSubscription != null) {
            countDownSubscription.unsubscribe();
            countDownSubscription = null;
        }

        long timeOffset = PkManager.getInstance().getTimeOffset();
        // Offsets of 2 or less are ignored. With duration 300 and offset 5 the countdown starts
        // from 295, and with offset 2 it starts from 300.
        if (timeOffset > 2) {
            time -= timeOffset;
        }

        // If the offset uses up the whole duration, the end is scheduled at once and no ticks are
        // shown.
        if (time <= 0) {
            scheduleEnd();
        } else {
            // Captured as a final copy because the anonymous subscriber cannot read the changing
            // parameter.
            final int remaining = time;
            countDownSubscription = Observable.a(0, 1, TimeUnit.SECONDS).b(time + 1).a(AndroidSchedulers.mainThread()).b(new i<Long>() {
                @Override
                public void onNext(Long aLong) {
                    // The tick value passed in is subtracted from the starting seconds. When they
                    // are equal the display stops updating and the end is scheduled, so "00:00" is
                    // never shown here.
                    if (remaining - aLong == 0) {
                        scheduleEnd();
                        return;
                    }

                    if (tvCountdownTime != null) {
                        tvCountdownTime.setText(formatTime((remaining - aLong) * 1000));
                        // In the last 30 seconds the text turns #D03737 and grows from 12 to 14.
                        // With remaining 65 this starts at tick 35.
                        tvCountdownTime.setTextColor(Color.parseColor(remaining - aLong <= 30 ? "#D03737" : "#FFFFFF"));
                        tvCountdownTime.setTextSize(remaining - aLong <= 30 ? 14 : 12);
                    }
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }

    /**
     * 倒计时结束：停止计时，并在end_duration之后结束PK
     */
    private void scheduleEnd() {
        if (countDownSubscription != null) {
            countDownSubscription.unsubscribe();
            countDownSubscription = null;
        }
        if (pkRankModel != null && pkRankModel.info != null
                && pkRankModel.info.pk_base_info != null
                && pkRankModel.info.pk_base_info.end_duration > 0) {
            postDelayed(() -> onPkFinished(), pkRankModel.info.pk_base_info.end_duration);
        }
    }

    /**
     * Sends a PkRankEvent with no model to the default EventBus, resets PkManager, and reports the
     * match id to the listener. pkRankModel is known to be non-null here because scheduleEnd
     * checked it before posting.
     */
    private void onPkFinished() {
        EventBus.getDefault().e(new PkRankEvent(null));
        PkManager.getInstance().reset();
        // 通知外部PK已经结束
        if (countDownListener != null) {
            countDownListener.onPkEnd(pkRankModel.info.pk_base_info.pk_id);
        }
    }

    /**
     * 设置倒计时监听器
     */
    public void setCountDownListener(CountDownListener listener) {
        this.countDownListener = listener;
    }

    /**
     * Needs both results; if either is null, the bar and the arrow stay as they were.
     */
    private void updateProgress(RoomPkRankModel.InfoBean.PkResultInfoBean.ResultBean resultA, RoomPkRankModel.InfoBean.PkResultInfoBean.ResultBean resultB) {
        if (resultA != null && resultB != null && pkProgressBar != null) {
            final int leftScore = isLeftSelf ? resultA.all_score : resultB.all_score;
            final int rightScore = isLeftSelf ? resultB.all_score : resultA.all_score;
            // Gives the bar the left and right totals in screen order.
            pkProgressBar.setScores(leftScore, rightScore, true);

           // Adds both sides' list sizes and hides the expand arrow only when neither side has any
           // contributor, since the detail area would be empty.
           int userCount = 0;
            if (!CollectionUtils.isEmpty(resultA.rank_list)) {
                userCount += resultA.rank_list.size();
            }
            if (!CollectionUtils.isEmpty(resultB.rank_list)) {
                userCount += resultB.rank_list.size();
            }
            if (arrowButton != null) {
                arrowButton.setVisibility(userCount <= 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Null info leaves the previous name in place.
     */
    private void setLeftPkInfo(RoomPkRankModel.InfoBean.AInfoBean leftInfo) {
        if (leftInfo == null) {
            return;
        }
        tvLeftName.setText(leftInfo.name);
    }

    private void setRightPkInfo(RoomPkRankModel.InfoBean.AInfoBean rightInfo) {
        if (rightInfo == null) {
            return;
        }
        tvRightName.setText(rightInfo.name);
    }

    /**
     * Makes the portrait visible. A non-empty icon is loaded and tagged with the UrlUtils tag; an
     * empty one gets the placeholder and an empty tag, like resetSlot.
     */
    private void loadPortrait(SimpleDraweeView portrait, String icon) {
        portrait.setVisibility(VISIBLE);
        if (TextUtils.isEmpty(icon)) {
            portrait.setImageURI(placeholderUri);
            portrait.setTag("");
        } else {
            portrait.setImageURI(icon);
            portrait.setTag(UrlUtils.toTag(icon));
        }
    }

    /**
     * Null names become an empty string instead of being passed to setText.
     */
    private void setNameText(TextView textView, String name) {
        textView.setText(TextUtils.isEmpty(name) ? "" : name);
    }

    /**
     * Shows the formatted score, or "0" when it is empty, next to a heart icon. Gender 1 gets the
     * blue heart and every other value gets the red one.
     */
    private void setRankText(TextView tvRank, int gender, String kiCoin, boolean isLeft) {
        if (tvRank == null) return;
        tvRank.setText(TextUtils.isEmpty(kiCoin) ? "0" : kiCoin);
        Drawable drawable = gender == 1 ? getContext().getResources().getDrawable(R.drawable.make_friend_link_heart_blue) :
                getContext().getResources().getDrawable(R.drawable.make_friend_link_heart_red);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the intrinsic size
        // is set first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        if (isLeft) {
            tvRank.setCompoundDrawables(drawable, null, null, null);
        } else {
            tvRank.setCompoundDrawables(null, null, drawable, null);
        }
        tvRank.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Fast repeated clicks on the same view are dropped before any action or stat report.
        if (ClickUtils.isFastClick(view)) {
            return;
        }

        switch (view.getId()) {
            // Toggles the panel and reports the arrow click every time, even when an animation is
            // already running and nothing starts.
            case R.id.ibtn_arror:
                toggleExpand();
                PkRankStats.reportArrowClick();
                break;
            // A portrait and its row share an index, so tapping either opens the same contributor
            // card.
            case R.id.sd_portrait_l_1:
            case R.id.rl_l_1:
                showLeftUserInfo(0);
                break;
            case R.id.sd_portrait_l_2:
            case R.id.rl_l_2:
                showLeftUserInfo(1);
                break;
            case R.id.sd_portrait_l_3:
            case R.id.rl_l_3:
                showLeftUserInfo(2);
                break;
            case R.id.sd_portrait_r_1:
            case R.id.rl_r_1:
                showRightUserInfo(0);
                break;
            case R.id.sd_portrait_r_2:
            case R.id.rl_r_2:
                showRightUserInfo(1);
                break;
            case R.id.sd_portrait_r_3:
            case R.id.rl_r_3:
                showRightUserInfo(2);
                break;
            // The own-room head only reports a stat; it opens nothing.
            case R.id.iv_left_user:
                // clickEnabled guards only the two head images; the contributor slots still open
                // cards in the result dialog.
                if (!clickEnabled) return;
                PkRankStats.reportUserClick("curr");
                break;
            case R.id.iv_right_user:
                if (!clickEnabled) return;
                // Opening the opponent's room needs its liveid. PkManager is reset before
                // entering.
                if (rightInfo == null || TextUtils.isEmpty(rightInfo.liveid)) {
                    return;
                }
                PkManager.getInstance().reset();
                DMGT.enterRoom(getContext(), rightInfo.liveid, AccountManager.instance.getCurrentUser());
                PkRankStats.reportUserClick("other");
                break;
        }

    }

    /**
     * 显示左侧用户的资料卡
     * @param index 0,1,2
     */
    private void showLeftUserInfo(int index) {
        if (leftResult != null && !CollectionUtils.isEmpty(leftResult.rank_list)) {
            int size = leftResult.rank_list.size();
            // The loop below only matches indexes below size, so an index equal to size opens
            // nothing but still reports.
            if (index > size) return;
            for (int i = 0; i < size; i++) {
                if (index == i) {
                    RoomPkRankInfoModel rankInfo = leftResult.rank_list.get(i);
                    if (rankInfo != null) {
                        showUserCard(rankInfo.uid);
                    }
                    break;
                }
            }
            PkRankStats.reportRankClick("curr");
        }
    }

    /**
     * 显示右侧用户的资料卡
     * @param index 0,1,2
     */
    private void showRightUserInfo(int index) {
        if (rightResult != null && !CollectionUtils.isEmpty(rightResult.rank_list)) {
            int size = rightResult.rank_list.size();
            if (index > size) return;
            for (int i = 0; i < size; i++) {
                if (index == i) {
                    RoomPkRankInfoModel rankInfo = rightResult.rank_list.get(i);
                    if (rankInfo != null) {
                        showUserCard(rankInfo.uid);
                    }
                    break;
                }
            }
            PkRankStats.reportRankClick("other");
        }
    }

    /**
     * 显示用户资料卡
     */
    private void showUserCard(int uid) {
        // Ids of zero or below are ignored. The dialog also needs the view's context to be an
        // Activity; otherwise nothing opens.
        if (uid <= 0) return;
        if (!(context instanceof Activity)) return;
        UserModel userModel = new UserModel();
        userModel.id = uid;
        RoomUserInfoDialog.Companion.show(context, userModel, FromRegistry.INSTANCE.getRoomPking().getServer());
    }

    /**
     * Picks the direction from isCollapsed. That flag changes only when an animation ends, so a
     * tap during an animation asks for the same direction again and the isRunning checks skip it.
     */
    private void toggleExpand() {
        if (isCollapsed) {
            expand();
        } else {
            collapse();
        }
    }

    private void expand() {
        if (expandAnimator == null) {
            // Animates height from 112 dp to 225 dp over 200 ms; every frame goes through
            // setHeight.
            expandAnimator = ValueAnimator.ofInt(DisplayUtils.dpToPx(getContext(), 112),
                    DisplayUtils.dpToPx(getContext(), 225));
            expandAnimator.setDuration(200);
            expandAnimator.setRepeatCount(0);

            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int animatedValue = (int) valueAnimator.getAnimatedValue();
                    setHeight(animatedValue);
                }
            });

            expandAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (simpleLayout != null) {
                        simpleLayout.setVisibility(GONE);
                    }
                    if (detailLayout != null) {
                        detailLayout.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Flips the flag instead of setting true. This is right only because expand
                    // runs only while collapsed.
                    isCollapsed = !isCollapsed;
                    if (arrowButton != null) {
                        arrowButton.setImageResource(R.drawable.icon_room_pk_arror_up);
                    }
                    setBackgroundRes(R.drawable.icon_room_pk_rank_bg);
                }
            });
        }

        if (!expandAnimator.isRunning()) {
            expandAnimator.start();
        }
    }

    /**
     * Keeps the width at MATCH_PARENT and the gravity centered, changes only the height, and
     * applies it again with setLayoutParams so the new height takes effect.
     */
    private void setHeight(int height) {
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.gravity = Gravity.CENTER;
        }
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    /**
     * Does nothing if initViews has not found the root yet, which lets resetLayout run safely at
     * any point.
     */
    private void setBackgroundRes(int resId) {
        if (rootLayout == null) {
            return;
        }
        rootLayout.setBackgroundResource(resId);
    }

    private void collapse() {
        if (collapseAnimator == null) {
            // Animates from (113 + 100) = 213 dp down to 112 dp over 200 ms.
            collapseAnimator = ValueAnimator.ofInt(DisplayUtils.dpToPx(getContext(), 113 + 100),
                    DisplayUtils.dpToPx(getContext(), 112));
            collapseAnimator.setDuration(200);
            collapseAnimator.setRepeatCount(0);

            collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int animatedValue = (int) valueAnimator.getAnimatedValue();
                    setHeight(animatedValue);
                }
            });

            collapseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isCollapsed = !isCollapsed;
                    if (simpleLayout != null) {
                        simpleLayout.setVisibility(VISIBLE);
                    }
                    if (detailLayout != null) {
                        detailLayout.setVisibility(GONE);
                    }
                    if (arrowButton != null) {
                        arrowButton.setImageResource(R.drawable.icon_room_pk_arror_down);
                    }
                    setBackgroundRes(R.drawable.icon_room_pk_rank_close_bg);
                }
            });
        }

        if (!collapseAnimator.isRunning()) {
            collapseAnimator.start();
        }
    }

    /**
     * Zero or negative times and a missing formatter both give "00:00".
     */
    private String formatTime(long time) {
        if (time > 0 && timeFormat != null) {
            return timeFormat.format(time);
        }
        return "00:00";
    }

    /**
     * PK结束后，在结果弹框中展示排位
     */
    public void updateForResult(RoomPkRankModel rankModel) {
        // Set before updateData so the header clicks are already off when the data appears.
        clickEnabled = false;

        updateData(rankModel);

        int padding = context.getResources().getDimensionPixelSize(R.dimen.dimens_dip_15);
        if (rootLayout != null) {
            rootLayout.setPadding(padding, padding, padding, 0);
        }
        if (simpleLayout != null) {
            simpleLayout.setVisibility(GONE);
        }

        if (detailLayout != null) {
            // If updateData rejected the model, these reads can throw. The catch logs the error
            // and falls back to the expanded 240 dp layout.
            try {
                RoomPkRankModel.InfoBean.PkResultInfoBean.ResultBean aResult = rankModel.info.pk_result_info.a_result;
                RoomPkRankModel.InfoBean.PkResultInfoBean.ResultBean bResult = rankModel.info.pk_result_info.b_result;

                // With no contributors on either side, the panel stays at the collapsed height and
                // background; otherwise it uses a fixed 240 dp.
                if (CollectionUtils.isEmpty(aResult.rank_list) && CollectionUtils.isEmpty(bResult.rank_list)) {
                    detailLayout.setVisibility(View.GONE);
                    setBackgroundRes(R.drawable.icon_room_pk_rank_close_bg);
                    setHeight(DisplayUtils.dpToPx(getContext(), 112));
                } else {
                    detailLayout.setVisibility(VISIBLE);
                    setBackgroundRes(R.drawable.icon_room_pk_rank_bg);
                    setHeight(DisplayUtils.dpToPx(getContext(), 240));
                }
            } catch (Exception e) {
                Logger.e("updateForResultDialog " + e);
                detailLayout.setVisibility(VISIBLE);
                setBackgroundRes(R.drawable.icon_room_pk_rank_bg);
                setHeight(DisplayUtils.dpToPx(getContext(), 240));
            }
        }
        if (arrowButton != null) {
            arrowButton.setVisibility(View.GONE);
        }
        // The countdown text is only hidden here; the timer updateData started keeps running.
        findViewById(R.id.tv_contribute).setVisibility(View.GONE);
        tvCountdownTime.setVisibility(View.GONE);

        if (pkRankModel != null) {
            // Reads the winner from the stored model, which may be an older snapshot if updateData
            // rejected this one.
            String winId = pkRankModel.info.pk_result_info.win_liveid;
            // An empty id or "-1" leaves both heads without a win or lose background. If the
            // winner is the current user's room, the left head, which holds that room, shows the
            // win.
            if (!TextUtils.isEmpty(winId) && !winId.equalsIgnoreCase("-1")) {
                if (winId.equalsIgnoreCase(AudioClubUserHolder.getInstance().getLiveId())) {
                    ivLeftUser.setBackgroundResource(R.drawable.icon_room_pk_head_win);
                    ivRightUser.setBackgroundResource(R.drawable.icon_room_pk_head_lose);
                } else {
                    ivLeftUser.setBackgroundResource(R.drawable.icon_room_pk_head_lose);
                    ivRightUser.setBackgroundResource(R.drawable.icon_room_pk_head_win);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the countdown and collapses the panel before detaching. Callbacks already posted
        // by scheduleEnd are not removed here.
        resetLayout();
        super.onDetachedFromWindow();
    }

    @Override
    protected int getLayoutId() {
        // The layout that holds every id looked up in initViews.
        return R.layout.layout_room_pk_rank;
    }

    /**
     * Gets the id of the finished match once onPkFinished runs.
     */
    public interface CountDownListener {
        void onPkEnd(String pkId);
    }

}
