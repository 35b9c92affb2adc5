/*
 * A sliding audience panel that lets the host turn PK matching on or off and holds a room search
 * view. show() slides and fades the panel in, creates the subscription group when needed and
 * fetches the current switch state from the server. A toggle click sends the new state, after
 * which the toggle is set to the state the server returns, or flipped back on failure. hide() runs
 * the reverse animation and at its end notifies the AnimEndCallback, releases the pending requests
 * unless a show animation is running again, and detaches the search view; the height measured in
 * initViews is the slide distance both ways.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.audio.audience.ui.view.AnimEndCallback;
import com.quavatro.cyvozo.business.audio.audience.ui.view.AudiencePanel;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.room.pk.RoomPkTracker;
import com.quavatro.cyvozo.business.room.pk.model.AudioRoomPkNetManager;
import com.quavatro.cyvozo.business.room.pk.model.entity.RoomPkAllowSwitchModel;
import com.quavatro.cyvozo.business.room.pk.model.entity.RoomPkEnterSwitchModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class AudioRoomPkSponsorView extends CustomBaseViewRelative implements View.OnClickListener, AudiencePanel {
    /**
     * Groups the in-flight switch requests; created in showView and set to null at the end of
     * hide, so requests are expected only between the two.
     */
    private CompositeSubscription subscription;

    private ToggleButton toggleButton;
    private SearchPkRoomView searchRoomView;

    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    /**
     * Natural height measured in initViews, used as the slide distance for both animators.
     */
    private int measuredHeight;
    private AnimEndCallback callBack;

    public AudioRoomPkSponsorView(Context context) {
        super(context);
    }

    public AudioRoomPkSponsorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (null != searchRoomView) {
            // Reattaching restores the search view's presenter, which the hide path tears down by
            // calling the search view's onDetachedFromWindow directly.
            searchRoomView.attachPresenter();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != subscription) {
            // clear() unsubscribes pending requests but keeps the group usable for later adds,
            // unlike unsubscribe() in the hide path.
            subscription.clear();
        }
    }

    @Override
    protected void initViews() {
        // Measuring with UNSPECIFIED specs gives the panel's natural height before it is laid out,
        // so the slide animators have a distance.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        measuredHeight = getMeasuredHeight();
        toggleButton = (ToggleButton) this.findViewById(R.id.togglebtn_pk);
        searchRoomView = (SearchPkRoomView) this.findViewById(R.id.searchPkRoomView);

        toggleButton.setOnClickListener(this);
        // A click listener makes the root clickable, so it consumes taps on the panel background
        // instead of letting them reach views beneath; onClick ignores any id but the toggle.
        setOnClickListener(this);
    }

    @Override
    public void show() {
        showView();
    }

    @Override
    public void hide() {
        hideView();
    }

    @Override
    public void setLiveModel(LiveModel liveModel) {

    }

    @Override
    public void setCallBack(AnimEndCallback latestCallBack) {
        this.callBack = latestCallBack;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_room_pk_sponsor;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any request is sent.
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }
        boolean isChecked = false;
        if (null != toggleButton) {
            // A ToggleButton flips its checked state before calling its click listener, so this is
            // already the newly chosen state that gets tracked as on or off.
            isChecked = toggleButton.isChecked();
        }
        if (v.getId() == R.id.togglebtn_pk) {
            //切换PK开关 也要关联服务端
            updatePkAllowSwitch();
            RoomPkTracker.trackPkSwitchClick(ClubManager.getInstance().getLiveId(), ClubManager.getInstance().getRoomId(), isChecked ? "on" : "off");
        }
    }

    private void updatePkAllowSwitch() {
        if (null == toggleButton) {
            return;
        }
        // Sends the state the toggle now shows; the reply decides the final state.
        subscription.add(AudioRoomPkNetManager.getPkAllowSwitch(toggleButton.isChecked())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RoomPkAllowSwitchModel>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != toggleButton) {
                            // Flipping back undoes the user's tap, since the change was not
                            // applied.
                            toggleButton.setChecked(!toggleButton.isChecked());
                        }
                        ToastUtils.show("设置失败，请重试");
                    }

                    @Override
                    public void onNext(RoomPkAllowSwitchModel pkAllowSwitchModel) {
                        if (null == toggleButton) {
                            return;
                        }
                        if (null == pkAllowSwitchModel) {
                            // A null reply counts as failure and is undone the same way as an
                            // error.
                            toggleButton.setChecked(!toggleButton.isChecked());
                            ToastUtils.show("设置失败，请重试");
                        } else {
                            // The server's pk_state replaces the local toggle value, in case the
                            // two disagree.
                            toggleButton.setChecked(pkAllowSwitchModel.pk_state);
                            ToastUtils.show("设置成功");
                        }
                    }
                }));
    }

    /**
     * 获取开关状态
     */
    private void fetchPkSwitchState() {
        if (null == toggleButton) {
            return;
        }
        // Errors are silent here; only a null reply or a missing toggle shows the failure toast.
        subscription.add(AudioRoomPkNetManager.getPkEnterSwitch().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<RoomPkEnterSwitchModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(RoomPkEnterSwitchModel roomPkEnterSwitchModel) {
                        if (null == toggleButton || null == roomPkEnterSwitchModel) {
                            ToastUtils.show("获取开关状态失败，请稍后重试");
                            return;
                        }
                        toggleButton.setChecked(roomPkEnterSwitchModel.pk_state);
                    }
                }));
    }

    private void showView() {
        // Built once and reused; both animators run together for 200 ms, sliding up from
        // measuredHeight to 0 while fading in.
        if (showAnimator == null) {
            showAnimator = new AnimatorSet();
            ObjectAnimator move = ObjectAnimator.ofFloat(this, "translationY", new float[]{measuredHeight, 0f});
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", new float[]{0, 1f});
            showAnimator.play(alpha).with(move);
            showAnimator.setDuration(200);
        }
        showAnimator.start();
        // The group is null after a completed hide, so a fresh one is made before the fetch adds
        // to it.
        if (subscription == null) {
            subscription = new CompositeSubscription();
        }
        fetchPkSwitchState();
    }

    private void hideView() {
        if (hideAnimator == null) {
            // Built once and reused; the mirror of the show animation, sliding down by
            // measuredHeight while fading out over 200 ms.
            hideAnimator = new AnimatorSet();
            ObjectAnimator move = ObjectAnimator.ofFloat(this, "translationY", new float[]{0f, measuredHeight});
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", new float[]{1f, 0f});
            hideAnimator.play(alpha).with(move);
            hideAnimator.setDuration(200);
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (null != callBack) {
                        callBack.onAnimEnd();
                    }
                    // If show() started again during this hide, its group already holds the new
                    // fetch, so it is kept; otherwise it is unsubscribed and nulled, since an
                    // unsubscribed CompositeSubscription would immediately unsubscribe anything
                    // added to it later.
                    if (null != subscription && subscription.hasSubscriptions()
                            && !(null != showAnimator && showAnimator.isRunning())) {
                        subscription.unsubscribe();
                        subscription = null;
                    }
                    if (null != searchRoomView) {
                        // Tells the search view it is detached even though the panel stays in the
                        // window; its presenter is attached again only in onAttachedToWindow.
                        searchRoomView.onDetachedFromWindow();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        hideAnimator.start();
    }
}
