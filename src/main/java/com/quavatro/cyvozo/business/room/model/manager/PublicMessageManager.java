/*
 * Routes incoming room messages by their numeric type. Some reach the weakly held room listener
 * and are backed up in ClubManager through dispatchMsgToRoom; others become EventBus posts, store
 * emissions or room state updates. dispatchJson parses a JSON payload and passes each message to
 * handleMsg. sendMessage stamps the current user on an outgoing chat, echoes it locally and then
 * sends it. When the listener is gone, gift and emoji messages fall back to EventBus unless the
 * floating view is showing. The flags canReceiveGift and canRefresh gate gift animations and emoji
 * display.
 */
package com.quavatro.cyvozo.business.room.model.manager;

import android.content.Context;
import android.text.TextUtils;

import com.cyvozo.gift.common.GiftMessage;
import com.cyvozo.gift.delegate.event.EnterRoomEvent;
import com.cyvozo.gift.delegate.event.GiftWallUpdateEvent;
import com.cyvozo.gift.message.event.IntPair;
import com.cyvozo.gift.message.event.LabeledValue;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.room.conn.RoomMessageSender;
import com.quavatro.cyvozo.business.room.entity.FollowHintModel;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.ServerGiftModel;
import com.quavatro.cyvozo.business.room.event.RoomBgData;
import com.quavatro.cyvozo.business.room.event.RoomTagEvent;
import com.quavatro.cyvozo.business.room.goldcount.LiveGoldCountStore;
import com.quavatro.cyvozo.business.room.onlineusernum.OnlineUserNumStore;
import com.quavatro.cyvozo.business.room.parser.LiveMessageEntityParser;
import com.quavatro.cyvozo.business.room.pk.RoomPkManager;
import com.quavatro.cyvozo.business.room.pk.model.msg.PkBarrageInfo;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkBarrageModel;
import com.quavatro.cyvozo.business.room.ui.state.UserListHolder;
import com.quavatro.cyvozo.business.room.dispatcher.Dispatcher;
import com.quavatro.cyvozo.business.user.account.ui.view.ToggleEvent;
import com.quavatro.cyvozo.common.flow.EnumValuePair;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.event.EmojiMsgEvent;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.chatter.PublicMessageHolder;
import com.quavatro.cyvozo.mechanism.event.NoticeItem;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.render.EmojiEntity;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public final class PublicMessageManager {
	private static PublicMessageManager instance = null;
	/**
	 * When false, onGiftReceived drops gift animations, but chat lines for gift messages are still
	 * dispatched.
	 */
	public boolean canReceiveGift = true;
	/**
	 * Held weakly so this singleton does not keep a listener alive after it is gone; hasListener
	 * checks both the reference and its referent.
	 */
	private WeakReference<PublicMessageListener> listenerRef;
	/**
	 * Consulted only for emoji messages of types 66 and 67.
	 */
	private boolean canRefresh = true;

	private PublicMessageManager() {
	}

	/**
	 * Synchronized so concurrent first calls create just one instance; later calls return that
	 * same object.
	 */
	public static synchronized PublicMessageManager getInstance() {
		if (instance == null) {
			instance = new PublicMessageManager();
		}
		return instance;
	}

	/**
	 * 对外部信息分发
	 */
	public void dispatchMsgToRoom(PublicMessage msg) {
		if (hasListener()) {
			if (msg != null && msg.type == 8) {
				AppLogger.debug("PublicMessageManager_GiftMessage_dispatchMsgToRoom", "可以刷新");
			}
			listenerRef.get().onMessage(msg);
		} else {
			if (msg != null && msg.type == 8) {
				AppLogger.debug("PublicMessageManager_GiftMessage_dispatchMsgToRoom", "不可以刷新");
			}
		}

		// Every non-null message is passed to ClubManager, whether or not a listener received it.
		if (msg != null) {
			AppLogger.debug("PublicMessageManagerMessage_dispatchMsgToRoom", "备份到ClubManagerInstance");
			ClubManager.getInstance().addMessage(msg);
		}
	}

	/**
	 * With no current user, the session is treated as expired: the user is cleared, the room
	 * connection is released, a ToggleEvent is posted, login starts and the message is dropped.
	 * Otherwise the message is echoed locally first and then sent with its content, target user
	 * and the given VIP level.
	 */
	public void sendMessage(Context ctx, PublicMessage msg, int vipLevel) {
		UserModel userModel = UserManager.getInstance().getCurrentUser();
		if (userModel == null) {
			UserManager.getInstance().clearUser();
			RoomMessageSender.releaseRoom();
			//登陆
			EventBus.getDefault().post(new ToggleEvent(true));
			ServiceCenter.get(LoginCallback.class)
						 .loginWithAccount(ctx, "SESSION_EXPIRE");

			AppLogger.debug("PublicMessageManager.send() userModel==null, return");
			return;
		}

		// Set before dispatch so the local echo carries the sender.
		msg.fromUser = userModel;
		dispatchMsgToRoom(msg);

		RoomMessageSender.sendChat(msg.content, msg.toUserId, vipLevel);
	}

	/**
	 * 对外部消息进行处理
	 */
	public void handleMsg(PublicMessage msg) {
		// Types not listed here are ignored. A null message would throw at this line; dispatchJson
		// skips nulls before calling.
		switch (msg.type) {
			case 1:
			case 3:
			case 16:
			case 19:
			case 25:
				dispatchMsgToRoom(msg);
				break;
			// The online count and user list are wrapped in a UserListHolder and emitted as an
			// Update to OnlineUserNumStore, not shown in chat.
			case 4:
				OnlineUserNumStore
						.getStore()
						.emit(
								new EnumValuePair(
										OnlineUserNumStore.OnlineUserNumAction.Update, new UserListHolder(msg.num,
										msg.onlineUsers)));
				break;
			case 32:
			case 33:
			case 58:
				dispatchMsgToRoom(msg);
				break;
			case 8:
				AppLogger.debug("PublicMessageManager_GiftMessage", "接收到礼物消息 json= " + SafeJsonUtils.toJson(msg));

				// Without a gifts list, the single gift in msg.gift is used. A sub_tp of "gpub"
				// gets only a chat line and no animation. Otherwise a chat line appears only when
				// show_chat is 1, and the gift goes to onGiftReceived.
				if (CollectionUtils.isEmpty(msg.gifts)) {
					if (msg.sub_tp != null && !msg.sub_tp.isEmpty() && msg.sub_tp.equals("gpub")) {
						dispatchMsgToRoom(msg);
						return;
					}
					if (msg.show_chat == 1) {
						dispatchMsgToRoom(msg);
					}
					onGiftReceived(msg);// 送的一种礼物
				} else {// 送的一种以上礼物gifts

					// Example: with three gifts and show_chat 1, the chat line is dispatched once
					// at index 0, and onGiftReceived runs three times with msg.gift set to each
					// gift in turn.
					List<ServerGiftModel> gifts = msg.gifts;
					for (int i = 0; i < gifts.size(); i++) {
						// The same message object is reused. msg.gift is overwritten on each pass,
						// and is set back to the first gift after the loop, because the chat line
						// dispatched at index 0 is that same object.
						msg.gift = gifts.get(i);
						//多种礼物只刷新第一条
						if (i == 0 && msg.show_chat == 1) {
							dispatchMsgToRoom(msg);
						}
						onGiftReceived(msg);
					}
					msg.gift = gifts.get(0);
				}
				break;
			case 10:
				onMsgNotify(msg);
				break;
			case 13:
				onEnterRoomEffects(msg);
				break;
			case 15:
				// For a silenced user, type 15 is neither shown in chat nor turned into a follow
				// hint.
				if (UserManager.getInstance().isSilenced()) {
					break;
				}
				dispatchMsgToRoom(msg);
				onFollowHint(msg);
				break;
			case 14:
				onGoldCountUpdate(msg);
				break;
			case 17:
				onRoomNotice(msg);
				break;
			case 34:
				onLiveNotice(msg);
				break;
			case 67:
				dispatchMsgToRoom(msg);
				// falls through: this type is also handled as an emoji message
			case 66:
				if (msg.emojiEntity == null) {
					return;
				}

				// When refreshing is off, the emoji is not shown, and only a type 66 message with
				// text is backed up here; type 67 was already backed up by dispatchMsgToRoom.
				if (canRefresh) {
					// Without a listener, the emoji is posted as an EmojiMsgEvent, but not while
					// the floating view is showing.
					if (hasListener()) {
						listenerRef.get().onEmojiMessage(msg.emojiEntity);
					} else {
						if (!FloatingViewManager.getInstance().isShowing()) {
							EventBus.getDefault().post(new EmojiMsgEvent(msg.emojiEntity));
						}
					}
				} else {
					if (msg.type != 67 && !TextUtils.isEmpty(msg.content)) {
						ClubManager.getInstance().addMessage(msg);
					}
				}

				break;
			case 12:
				// Type 12 is posted three ways: as the raw message, wrapped in a
				// PublicMessageHolder, and as an IntPair of type and uid. A subscriber to any of
				// these event types receives it.
				EventBus.getDefault().post(msg);
				EventBus.getDefault().post(new PublicMessageHolder(msg));
				EventBus.getDefault().post(new IntPair(msg.type, msg.uid));
				break;
			case 69:
				dispatchMsgToRoom(msg);
				break;

			case 70:
				// Shown only when the message's uid matches the current user; type 76 follows the
				// same rule.
				if (msg.uid == UserManager.getInstance().getUid()) {
					dispatchMsgToRoom(msg);
				}
				break;

			case 71:
				// The background is stored in ClubManager and also broadcast together with the
				// live id.
				ClubManager.getInstance().setRoomBg(msg.roomBgInfo);
				EventBus.getDefault().post(new RoomBgData(msg.liveId, msg.roomBgInfo));
				break;

			case 72:
				dispatchMsgToRoom(msg);
				break;

			case 73:
				EventBus.getDefault().post(new RoomTagEvent(msg.roomTag));
				break;

			case 74:
				dispatchMsgToRoom(msg);
				break;

			case 75:
				EventBus.getDefault().post(new GiftWallUpdateEvent());
				break;
			case 76:
				AppLogger.debug("handleMsg:公聊消息_VIP升级提醒消息");
				if (msg.uid == UserManager.getInstance().getUid()) {
					dispatchMsgToRoom(msg);
				}
				break;
			case 68:
				dispatchMsgToRoom(msg);
				// Type 68 always goes to chat. It is also posted as a PK barrage through
				// Dispatcher, but only when the PK id is non-empty, the sender is known and
				// model_type is 1.
				if (!TextUtils.isEmpty(RoomPkManager.getInstance().getPkId()) && msg.fromUser != null && msg.model_type == 1) {
					RoomPkBarrageModel barrageModel = new RoomPkBarrageModel();
					PkBarrageInfo barrageInfo = new PkBarrageInfo();
					barrageInfo.setNick(msg.fromUser.nick);
					barrageInfo.setContent(msg.content);
					barrageInfo.setGender(msg.fromUser.gender);
					barrageInfo.setVipLevel(msg.fromUser.vipLevel);
					barrageInfo.setSpeed(3);
					barrageInfo.setLiveId(ClubManager.getInstance().getLiveId());
					barrageInfo.setEnter(true);
					barrageInfo.setUid(msg.fromUser.id);
					barrageModel.setInfo(barrageInfo);
					Dispatcher.Companion.getInstance().post(barrageModel);
				}
				break;
		}
	}

	private void onMsgNotify(PublicMessage msg) {
		// Notifications with empty content are dropped.
		if (msg != null && !TextUtils.isEmpty(msg.content)) {
			EventBus.getDefault().post(msg);
		}
	}

	private void onGiftReceived(PublicMessage msg) {
		if (msg == null)//空消息，不再进行处理
		{
			AppLogger.debug("PublicMessageManager_GiftMessage_onGiftReceived", "PublicMessage = null");
			return;
		}

		if (msg.type == 8) {
			AppLogger.debug("PublicMessageManager_GiftMessage_onGiftReceived", "canReceiveGift = " + canReceiveGift);
		}

		if (!canReceiveGift) {
			return;
		}

		// Returns null when msg.gift is null, in which case nothing is shown.
		GiftMessage giftInfo = RoomMsgTimerManager.getInstance().buildGiftInfo(msg);
		if (null == giftInfo) {
			return;
		}

		// The gift goes to the listener with its live id. Without a listener it is posted as a
		// LabeledValue, except while the floating view is showing.
		if (hasListener()) {
			listenerRef.get().onGiftMessage(msg.liveId, giftInfo);
		} else {
			if (!FloatingViewManager.getInstance().isShowing()) {
				EventBus.getDefault().post(new LabeledValue(msg.liveId, giftInfo));
			}
		}
	}

	private void onEnterRoomEffects(PublicMessage msg) {
		if (msg == null) {
			return;
		}

		UserModel user = msg.fromUser;
		// An entrance effect needs a sender with a non-empty nick. It is posted sticky, so a
		// subscriber that registers later still receives the latest one.
		if (user != null && !StringUtils.isEmpty(user.nick)) {
			if (!FloatingViewManager.getInstance().isShowing()) {
				AppLogger.info("devlog--PublicMessageManager--onEnterRoomEffects" + ":解析进场特效，并发送事件");
				EventBus.getDefault()
					.postSticky(
						new EnterRoomEvent(msg.liveId, msg.type, user, msg.eid, msg.content, msg.commonResId,
							msg.svgaCommonResId, msg.isSvgaResource, msg.vehicleResId));
			}
		}
	}

	private void onFollowHint(PublicMessage msg) {
		if (msg != null && msg.followHintModel != null) {
			FollowHintModel model = msg.followHintModel;
			EventBus.getDefault().post(model);
		}
	}

	private void onGoldCountUpdate(PublicMessage msg) {
		if (msg == null) {
			return;
		}
		// The count is kept on RoomManager and also emitted, boxed, to LiveGoldCountStore
		// subscribers as an Update.
		RoomManager.ins().goldCount = msg.iu;

		LiveGoldCountStore
				.getGoldCountStore()
				.emit(
						new EnumValuePair(
								LiveGoldCountStore.LiveGoldCountAction.Update, Integer.valueOf(msg.iu)));
	}

	private void onRoomNotice(PublicMessage msg) {
		if (msg != null && msg.content != null) {
			// Needs content, but the title may be null. It is posted with kind 1, while
			// onLiveNotice uses kind 2.
			NoticeItem noticeItem = new NoticeItem(1, msg.title, msg.content);
			EventBus.getDefault().post(noticeItem);
		}
	}

	private void onLiveNotice(PublicMessage msg) {
		if (msg != null && msg.roomLiveNotice != null) {
			EventBus.getDefault().post(new NoticeItem(2, msg.roomLiveNotice));
		}
	}

	/**
	 * A null JSON object is ignored. Otherwise the parsed messages are handled in order, and null
	 * entries are skipped.
	 */
	public void dispatchJson(JSONObject json) {
		if (json == null) {
			return;
		}

		for (PublicMessage msg : LiveMessageEntityParser.parser(json).publicMessages) {
			if (msg == null) {
				continue;
			}
			handleMsg(msg);
		}
	}

	/**
	 * 设置监听对象
	 * @param listener
	 */
	public void setListener(PublicMessageListener listener) {
		// Replaces any earlier listener. Passing null makes hasListener false, so the fallbacks
		// are used.
		this.listenerRef = new WeakReference<PublicMessageListener>(listener);
	}

	private boolean hasListener() {
		return listenerRef != null && listenerRef.get() != null;
	}

	/**
	 * Only affects emoji handling in handleMsg.
	 */
	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	/**
	 * Callbacks for the attached room: chat lines, gift animations with their live id, and emoji
	 * entities.
	 */
	public interface PublicMessageListener {
		void onMessage(PublicMessage msg);

		void onGiftMessage(String liveId, GiftMessage info);

		void onEmojiMessage(EmojiEntity emojiEntity);
	}

}
