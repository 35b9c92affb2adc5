/*
 * Shows the room's PK entry button and, when a rank model is present and PK is enabled, swaps it
 * for a surrender control with a countdown. register asks RoomPkManager for the entry switch;
 * onResult shows or hides the whole view, then applies the current rank model. onRankModelUpdated
 * chooses between the entry icon and the surrender text, starting an RxJava one-second countdown
 * when surrender_duration is positive. The countdown sets surrenderEnabled when it reaches zero,
 * and the click handler reads that flag to either toast the remaining time or open the confirm
 * dialog that sends the surrender.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.room.pk.RoomPkManager;
import com.quavatro.cyvozo.business.room.pk.RoomPkSwitchCallback;
import com.quavatro.cyvozo.business.room.pk.RoomPkTracker;
import com.quavatro.cyvozo.business.room.pk.message.PkMessageSender;
import com.quavatro.cyvozo.business.room.pk.holder.PkRankEmptyHolder;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel;

import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class AudioRoomPkBtn extends CustomBaseViewRelative implements RoomPkSwitchCallback {

    private TextView surrenderView;
    private ImageView enterView;

    private boolean surrenderEnabled = false;

    private Subscription countDownSubscription;

    public AudioRoomPkBtn(Context context) {
        super(context);
    }

    public AudioRoomPkBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        // This runs before surrenderView is looked up. It only calls onResult(false), which hides
        // the whole view and touches no child, so the view starts hidden until register reports
        // the switch.
        resetSurrenderState();
        surrenderView = (TextView) findViewById(R.id.tv_surrender);
        surrenderView.setVisibility(GONE);
        surrenderView.setOnClickListener(view -> {

            if (ClickUtils.isFastClick(view)) {
                return;
            }

            if (surrenderView == null) {
                return;
            }

            if (!surrenderEnabled) {
                String unableText = surrenderView.getText().toString();
                ToastUtils.show(unableText + "后才可以发起投降");
                // The tracker gets the remaining time without its unit: text "12s" is reported as
                // "12", while the toast shows "12s" followed by the surrender hint.
                RoomPkTracker.trackPkSrdClick("no", unableText.contains("s") ? unableText.replace("s", "") : unableText);
                return;
            }

            //弹投降dialog
            showSurrenderDialog();

            RoomPkTracker.trackPkSrdClick("yes", "0");
        });

        enterView = (ImageView) findViewById(R.id.img_room_pk_enter);
    }

    private void showSurrenderDialog() {
        new IkAlertDialog.Builder(getContext())
                .setMessage(R.string.room_pk_is_sure_surrender)
                .setNegativeButton(R.string.str_common_cancel, null)
                .setPositiveButton(R.string.str_common_sure, (di, i) -> onSurrenderConfirmed(di, i))
                .show();
    }

    private void onSurrenderConfirmed(DialogInterface di, int btnId) {
        doSurrender();
    }

    /**
     * Sends the surrender with the B side's live id, the A side's live id, this room's live id and
     * the PK id, in that argument order.
     */
    private void doSurrender() {
        PkMessageSender.getInstance().sendSurrender(RoomPkManager.getInstance().getBLiveId(),
                RoomPkManager.getInstance().getALiveId(),
                ClubManager.getInstance().getLiveId(),
                RoomPkManager.getInstance().getPkId());
    }

    private void resetSurrenderState() {
        onResult(false);
    }

    public void register() {
        RoomPkManager.getInstance().queryEnterSwitch(this);
    }

    @Override
    public void onResult(boolean isOn) {
        setVisibility(isOn ? VISIBLE : GONE);

        //检查是否需要弹出PK提示
        if (isOn && RoomPkManager.getInstance().isRoomPkPopCanShow() && ClubManager.getInstance().getMicStatus() == 0) {
            EventBus.getDefault().post(new PkRankEmptyHolder());
        }

        if (isOn) {
            RoomPkTracker.trackPkTabShow(ClubManager.getInstance().getLiveId(),ClubManager.getInstance().getShowId());
        }

        if (isOn) {
            // Applying the stored rank model here sets up the surrender state as soon as the
            // button becomes visible, without waiting for the next rank update.
            onRankModelUpdated(RoomPkManager.getInstance().getRankModel());
        }
    }

    public void onRankModelUpdated(RoomPkRankModel model) {

        // Any missing piece, or PK being off, falls back to the entry icon and stops a running
        // countdown, so no tick keeps updating a hidden control.
        if (model == null || model.info == null || surrenderView == null || enterView == null || !RoomPkManager.getInstance().isPkEnabled()) {
            //停止定时器，重置状态
            showEnterButton();
            cancelCountDown();
            return;
        }

        //否则显示投降控件
        surrenderView.setVisibility(VISIBLE);
        enterView.setVisibility(GONE);
        int surrenderDuration = model.info.pk_base_info.surrender_duration;
        // A positive duration disables surrender and counts down; zero or less enables it at once.
        if (surrenderDuration > 0) {
            surrenderEnabled = false;
            setCountDownTime(surrenderDuration);
        } else {
            showSurrenderEnabled();
        }

    }

    private void showEnterButton() {
        if (surrenderView == null || enterView == null) {
            return;
        }

        surrenderView.setVisibility(GONE);
        enterView.setVisibility(VISIBLE);
    }

    /**
     * 更新投降倒计时
     */
    private void setCountDownTime(int baseTime) {
        // Cancelling first keeps only one countdown alive when rank updates arrive back to back.
        cancelCountDown();

        //超过4秒的时间差从倒计时中扣除
        final long off = RoomPkManager.getInstance().getRankElapsed();
        // Example: a base of 30 with 3 elapsed stays 30, while a base of 30 with 10 elapsed
        // becomes 20. If the result is zero or less, surrender is enabled without a countdown.
        final int finalTime = off > 4L ? (int) (baseTime - off) : baseTime;
        if (finalTime <= 0) {
            showSurrenderEnabled();
            return;
        }

        // interval starts at 0, and take(finalTime + 1) yields 0 through finalTime. For finalTime
        // 3 the text shows 3s, 2s and 1s a second apart, and the fourth tick, three seconds in,
        // enables surrender.
        countDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(finalTime + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long number) {
                        if ((finalTime - number) == 0) {
                            cancelCountDown();
                            showSurrenderEnabled();
                        } else {
                            surrenderView.setText((finalTime - number) + "s");
                        }
                    }
                });
    }

    private void showSurrenderEnabled() {
        surrenderView.setText("投降");
        surrenderView.setClickable(true);
        surrenderEnabled = true;
    }

    /**
     * 取消投降定时器
     */
    private void cancelCountDown() {
        if (countDownSubscription != null) {
            countDownSubscription.unsubscribe();
            countDownSubscription = null;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        //释放定时器
        cancelCountDown();
    }

    /**
     * 设置PK入口按钮的点击事件
     */
    public void setPkOnClickListener(OnClickListener onClickListener) {
        // A null listener or an unset enterView is ignored, so this cannot clear an existing
        // listener.
        if (enterView != null && onClickListener != null) {
            enterView.setOnClickListener(onClickListener);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_room_pk_btn;
    }
}
