/*
 * Drives a periodic room tick and builds GiftMessage objects from server gift messages.
 * startSchedule runs a task on the computation scheduler after 550 ms and then every 300 ms; each
 * run hops to the main thread and calls onTick on the weakly held listener, if one is set.
 * cancelSchedule stops the task so startSchedule can start a new one. release drops pending
 * main-thread posts and the listener but leaves the task running.
 */
package com.quavatro.cyvozo.business.room.model.manager;

import android.os.Handler;
import android.os.Looper;

import com.cyvozo.gift.common.GiftMessage;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.ServerGiftModel;
import com.quavatro.cyvozo.logger.AppLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

public final class RoomMsgTimerManager {
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private WeakReference<RoomTimerListener> managerRef;
	private Subscription subscription;
	private static RoomMsgTimerManager instance;

	/**
	 * The holder class creates the instance lazily when it is first loaded.
	 */
	public static RoomMsgTimerManager getInstance() {
		if (instance == null) {
			instance = SingletonHolder.instance;
		}
		return instance;
	}

	private static class SingletonHolder {
		private static final RoomMsgTimerManager instance = new RoomMsgTimerManager();
	}

	private RoomMsgTimerManager() {
	}

	public void setManager(RoomTimerListener listener) {
		this.managerRef = new WeakReference<RoomTimerListener>(listener);
	}

	public void startSchedule() {
		// Repeated calls do nothing while a subscription exists.
		if (subscription == null) {
			subscription = RxExecutors.Computation.schedulePeriodically(new TickRunnable(), 550, 300, TimeUnit.MILLISECONDS);
		}
	}

	public void release() {
		if (mainHandler != null) {
			mainHandler.removeCallbacksAndMessages(null);
		}
		managerRef = null;
	}

	public void cancelSchedule() {
		if (subscription != null) {
			subscription.unsubscribe();
			subscription = null;
		}
	}

	public GiftMessage buildGiftInfo(PublicMessage msg) {
		if (msg == null)//空消息，不再进行处理
		{
			AppLogger.debug("RoomMsgTimerManager_GiftMessage_onGiftReceived", "msg = null");
			return null;
		}

		ServerGiftModel gift = msg.gift;
		if (gift == null) {
			return null;
		}

		GiftMessage message = new GiftMessage();
		message.type = msg.type;
		message.content = msg.content;
		message.fromUser = msg.fromUser;
		message.toUser = msg.toUser;
		message.ec = msg.ec;
		message.id = gift.id;
		message.resId = gift.res_id;
		message.seq = gift.seq;
		message.name = gift.name;
		message.gold = gift.gold;
		message.showState = gift.show_state;
		// gift.sub_res must be non-null here, or this line throws.
		message.bundle = gift.sub_res.bundle;
		message.bundleEffectId = gift.sub_res.bundle_effect_id;
		message.channel = gift.sub_res.channel;

		message.gestureSwitch = gift.gesture_switch;
		message.gestureResource = gift.gesture_resource;
		message.spineHintModel=msg.mSpineHintModel;
		message.noClrSc = gift.no_clr_sc;

		// the gift's own type replaces the message type set above
		message.type = gift.type;

		message.fromType = gift.from_type;
		return message;
	}

	private class TickRunnable implements Runnable {

		@Override
		public void run() {
			// Posting to the main handler makes onTick run on the main thread rather than the
			// scheduler thread.
			mainHandler.post(tickRunnable);
		}
	}

	private Runnable tickRunnable = new Runnable() {

		@Override
		public void run() {
			// managerRef is read once into a local, because release may set it to null between the
			// check and the call.
			WeakReference<RoomTimerListener> ref = managerRef;
			RoomTimerListener listener = ref != null ? ref.get() : null;
			if (listener != null) {
				listener.onTick();
			}
		}
	};

	public interface RoomTimerListener {
		void onTick();
	}
}
