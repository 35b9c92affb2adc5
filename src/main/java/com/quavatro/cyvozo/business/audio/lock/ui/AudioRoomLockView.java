/*
 * Slide-up panel that offers lock, unlock and change actions for an audio room. initViews finds
 * the buttons, shows only the unlocked layout and measures the panel's natural height. show and
 * hide use that height as the slide distance for a half-second fade-and-translate animation.
 * setLiveModel switches the buttons to match the room's lock flag, and each click posts a
 * LockRoomRequestEvent on the default EventBus. The end of the hide animation is reported through
 * the callback given to setCallBack.
 */
package com.quavatro.cyvozo.business.audio.lock.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.audience.ui.view.AnimEndCallback;
import com.quavatro.cyvozo.business.audio.audience.ui.view.AudiencePanel;
import com.quavatro.cyvozo.business.audio.event.LockRoomRequestEvent;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.logger.AppLogger;

public class AudioRoomLockView extends CustomBaseViewLinear implements View.OnClickListener, AudiencePanel {

	TextView clockButton;
	TextView lockButton;
	TextView unlockButton;
	TextView cancelButton;
	View lockLine;

	/**
	 * Unconstrained height measured once in initViews; show and hide slide the panel by this many
	 * pixels.
	 */
	private int viewHeight;
	private AnimEndCallback callBack;
	private AnimatorSet showAnimator;
	private AnimatorSet hideAnimator;
	private LiveModel liveModel;

	public AudioRoomLockView(Context context) {
		super(context);
	}

	public AudioRoomLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AudioRoomLockView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void show() {
		AppLogger.log("AudioRoomLockView.showViewWithAnim():" + getMeasuredHeight());
		// The set is built once and reused, so it keeps whatever viewHeight held at the first
		// call.
		if (showAnimator == null) {
			showAnimator = new AnimatorSet();
			ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(this, "translationY", viewHeight, 0);
			ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
			showAnimator.play(alphaAnimator).with(translateAnimator);
			showAnimator.setDuration(500);
		}
		showAnimator.start();
	}

	@Override
	public void hide() {
		AppLogger.log("AudioRoomLockView.hideViewWithAnim():" + getMeasuredHeight());
		if (hideAnimator == null) {
			hideAnimator = new AnimatorSet();
			ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, viewHeight);
			ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
			hideAnimator.play(alphaAnimator).with(translateAnimator);
			hideAnimator.setDuration(500);
			// Only the hide animation reports its end; the show animation has no listener.
			hideAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (callBack != null) {
						callBack.onAnimEnd();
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

	@Override
	public void setCallBack(AnimEndCallback callBack) {
		this.callBack = callBack;
	}

	@Override
	public void setLiveModel(LiveModel liveModel) {
		this.liveModel = liveModel;
		// A null model leaves the buttons in their current state.
		if (liveModel != null) {
			setUIWithFlag(liveModel.isLock);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_room_lock;
	}

	@Override
	protected void initViews() {
		cancelButton = (TextView) findViewById(R.id.room_lock_cancel);

		lockButton = (TextView) findViewById(R.id.room_lock);
		lockButton.setOnClickListener(this);

		unlockButton = (TextView) findViewById(R.id.room_unlock);
		unlockButton.setOnClickListener(this);

		lockLine = findViewById(R.id.room_lock_line);

		clockButton = (TextView) findViewById(R.id.room_clock);
		clockButton.setOnClickListener(this);

		// Starts in the unlocked layout, so only the lock button shows until setLiveModel reports
		// a locked room.
		setUIWithFlag(false);

		// Measuring with UNSPECIFIED specs gives the height the layout wants, independent of any
		// parent, before the panel has been laid out.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		viewHeight = getMeasuredHeight();

		AppLogger.log("AudioRoomLockView.initView():" + viewHeight);
	}

	@Override
	public void onClick(View v) {


		// Any clicked view other than the three buttons posts an event of type UNKNOWN.
		LockRoomRequestEvent.Type eventType = LockRoomRequestEvent.Type.UNKNOWN;

		switch (v.getId()) {
			case R.id.room_lock:
				eventType = LockRoomRequestEvent.Type.LOCK;
				break;
			case R.id.room_unlock:
				eventType = LockRoomRequestEvent.Type.UNLOCK;
				break;
			case R.id.room_clock:
				eventType = LockRoomRequestEvent.Type.CHANGE;
				break;
			default:
				break;
		}
		EventBus.getDefault().post(new LockRoomRequestEvent(eventType));
	}

	/**
	 * A locked room shows unlock, the divider and the change button, while an unlocked room shows
	 * only lock. This must run after initViews, because the button fields are null before it.
	 */
	public void setUIWithFlag(boolean isLock) {
		if (isLock) {
			lockButton.setVisibility(GONE);
			unlockButton.setVisibility(VISIBLE);
			lockLine.setVisibility(VISIBLE);
			clockButton.setVisibility(VISIBLE);
		} else {
			lockButton.setVisibility(VISIBLE);
			unlockButton.setVisibility(GONE);
			lockLine.setVisibility(GONE);
			clockButton.setVisibility(GONE);
		}
	}
}
