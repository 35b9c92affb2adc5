/*
 * Holds the current live room's state as public mutable fields on one process-wide instance, and
 * reacts to room socket events. Events arrive through onMessage, which picks a private handler by
 * event name. Each handler reads the "b" body's err code and then updates flags, shows toasts, or
 * posts events on EventBus and EventManager. joinRoom and forceOut share the sessionExpire flag,
 * so a session expiry seen on join silences the next eviction message. clearRunData returns the
 * per-room fields to their starting values when a room is left.
 */
package com.quavatro.cyvozo.business.room.model.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendRequest;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;
import com.cyvozo.gift.giftwall.holder.CountHolder;
import com.cyvozo.gift.giftwall.holder.EmptyHolder;
import com.cyvozo.gift.giftwall.holder.IntHolder;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.audio.club.msg.SioMessage;
import com.quavatro.cyvozo.business.audio.event.RoomActionEvent;
import com.quavatro.cyvozo.business.room.conn.RoomEventObserver;
import com.quavatro.cyvozo.business.room.conn.RoomMessageSender;
import com.quavatro.cyvozo.business.room.event.LiveModelEvent;
import com.quavatro.cyvozo.business.room.event.NameTimePair;
import com.quavatro.cyvozo.business.room.event.RoomBgData;
import com.quavatro.cyvozo.business.room.event.StringPair;
import com.quavatro.cyvozo.business.room.parser.PublicMessageParser;
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;
import com.quavatro.cyvozo.business.room.ui.dialog.UserSelectListener;
import com.quavatro.cyvozo.common.plugin.model.FromEntity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.event.EmojiSendFailEvent;
import com.quavatro.cyvozo.event.TextEvent;
import com.quavatro.cyvozo.json.GsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.RoomManagerHolder;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.event.SessionEvent;
import com.quavatro.cyvozo.mechanism.log.JsonTrackLog;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.message.MessageService;
import com.quavatro.cyvozo.mechanism.servicecenter.creator.CurrentCreatorProvider;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayFirstRecharge;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.user.account.AccountRecord;

import java.lang.reflect.Type;
import java.util.Vector;

import de.greenrobot.event.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理直播房间的所有信息，单例类
 * 
 */
public final class RoomManager extends RoomEventObserver implements ProguardKeep,CurrentCreatorProvider {

	/**
	 * 直播间的当前用户信息和直播间的信息
	 */
	public LiveModel currentLive = null;
	/**
	 * Host of the current room; isCreator and getCurrentCreatorId read its id, and clearRunData
	 * sets it to null.
	 */
	public UserModel creator = null;
	public String roomId = null;
	
	public AccoModel currentAcco = null;
	public String publish_addr = null;
	public boolean detect_fast_server = false;
	public UserModel currentUser = null;
	public HeartColor heartColor = null;

	/**
	 * 当前用户是否请求过服务器
	 */
	public boolean roominfoGetted = false;

	/**
	 * 当前用户是否登录过房间
	 */
	public boolean isInRoom = false;
	
	/**
	 * 登陆的房间所在服务器
	 */
	public String roomHost = "";

	/**
	 * -1 marks no value; clearRunData restores -1 here and on lastChatTime and lastLikeTime.
	 */
	public long connectStartTime = -1;
	
	/**
	 * clearRunData restores these same defaults: chatFreq 1, likeFreq 0 and giftFreq 0.
	 */
	public int chatFreq = 1;

	public boolean isForbidLike = false;
	public int likeFreq = 0;
	public boolean isForbidGift = false;
	public int giftFreq = 0;
	public boolean isForbidBarrage = false;
	public Vector<Integer> banGiftEffectList = new Vector<Integer>();
	
	public long lastChatTime = -1;
	public long lastLikeTime = -1;

	/**
	 * 当前直播房间的禁言状态
	 */
	public boolean isForbidChat = false;
	
	public boolean isPauseChat = false;
	
	/** 主播正在直播标志 */
	public boolean isStarted = false;
	
	/** 礼物接收的金额量 */
	public int receivedGoldCount = 0; 
	
	public int goldCount = 0;
	
	public boolean isPlayerRoomChat = false;
	
	/**
	 * Context for the recharge dialog in handleBarrage and for the charge broadcast in handleGift;
	 * handleGift skips that broadcast while this is null.
	 */
	public Activity roomActivity;
	
	/**
	 * private chat listener
	 */
	public UserSelectListener privateChatListener;
	
	/**
	 * 是否正在通话
	 */
	public boolean isPhoning = false;
	
	/**
	 * 是否连接Server
	 */
	public boolean isSioConnected = false;
	
	public int fromUid;
	
	/**
	 * 来源信息
	 */
    public FromEntity from;
    
    /**映射到主端的禁言字段 */
    public static final int FORBID_CHAT = 1;
    private static final String TAG = "RoomManager";
    
	/**
	 * host url for chat
	 */
	public final static String HOST_URL = "host_url";

    /**
     * Static, filled by the constructor from the cached HOST_URL value.
     */
    public static String[] hostUrl;
	
	/**
	 * Set by joinRoom on err -3 and consumed by forceOut, which then skips exactly one eviction.
	 */
	private boolean sessionExpire = false;
	
	private RoomManager() {
		// Falls back to a built-in two-entry default when nothing is cached; the pipe is escaped
		// because split takes a regex, so "a|b" yields ["a", "b"].
		hostUrl = PreferenceCache.getInstance().getString(HOST_URL, "203.0.113.10:8081|203.0.113.11:8083").split("\\|");
	}

	/**
	 * The JVM creates INSTANCE on the first ins() call, when the holder class initializes, so
	 * creation happens once without explicit locking.
	 */
	private static class InstanceHolder {
		private static final RoomManager INSTANCE = new RoomManager();
		
	}

	public static RoomManager ins() {
		return InstanceHolder.INSTANCE;
	}
	
	/**
     * send gift
     */
    public void sendGift(GiftSendRequest giftSend) {
        RoomMessageSender.sendGift(giftSend);
    }
    
    /**
     * continue gift end
     */
    public void continueGiftEnd(ReqContinueGiftEndParam continueSend) 
    {
        RoomMessageSender.sendContinueGift(continueSend);
    }
	
	/**
	 * Each event name maps to at most one branch; names that match no branch are ignored.
	 */
	@Override
	public void onMessage(String evt, JSONObject args) {
		if ("c.jr".equals(evt) || "c.sjr".equals(evt)) {
			joinRoom(args);
			
			// Logged only after joinRoom has run; a null payload is logged as a fixed placeholder
			// text.
			String msg = args == null ? "进房消息": args.toString();
			AppLogger.debug(msg);
		}else if("s.live_data".equals(evt)) {
				roomLiveData(args);
		} else if ("s.m".equals(evt)) {
			
			// "s.m" and "s.pb" hand the payload unchanged to the same dispatcher.
			PublicMessageManager.getInstance().dispatchJson(args);
		} else if("s.pb".equals(evt)) {
			PublicMessageManager.getInstance().dispatchJson(args);
		} else if ("s.cf".equals(evt)) {
			// "s.cf" sets the chat ban and "s.ucf" or "s.dcf" clears it; joinRoom also sets it
			// from the join reply's "cf".
			isForbidChat = true;
		} else if ("s.ucf".equals(evt) || 
				"s.dcf".equals(evt)) {
			isForbidChat = false;
		} else if ("s.au".equals(evt)){
			handleServerForbidCompetence(args);
		} else if("c.lku".equals(evt)) {
			showKickPersonBackToast(args);
		}else if("c.cf".equals(evt)) {
			handleForbidChat(args);
		}else if("c.dcf".equals(evt)) {
			ToastUtils.show(ContextUtils.getString(R.string.room_roomuser_del_forbidchat_success));
		}else if ("c.g".equals(evt)) {
			handleGift(args);
		} else if ("s.d".equals(evt)) {
			forceOut(args);
		} else if("s.dr".equals(evt)) {
			this.secretForceOut(args);
		} else if("c.br".equals(evt)) {
			handleBarrage(args);
		} else if("c.dr".equals(evt)) {
			handleReduceUser(args);
		} else if ("c.nr".equals(evt)) {
			handleInviteUser(args);
		}else if("c.bq".equals(evt)) {
			
			// err stays -1 when "b" is missing, and SioMessage decides success from err and c.
			JSONObject jsonObject = args.optJSONObject("b");
			int err = -1;
			String c = null;
			if (jsonObject != null) {
				err = jsonObject.optInt("err", -1);
				c = jsonObject.optString("c",null);
			}
			SioMessage model = new SioMessage(err, c);
			if(!model.isSuccess()){
				EventBus.getDefault().post(new EmojiSendFailEvent());
			}
		} 
		else if ("c.setRoomPwd".equals(evt) || "c.setRoomPwdRoomBoard".equals(evt)) {
			// The toast starts as the server text c; on err 0 it becomes the top-level "toast",
			// and lock_type is read. The board variant always sends an empty toast. For example,
			// err 5 with c "x" posts (5, "x", ""), and err 0 with toast "t" and lock_type "k"
			// posts (0, "t", "k").
			JSONObject jsonObject = args.optJSONObject("b");
			int err = -1;
			String c = "";
			String lock_type = "";
			if (jsonObject != null) {
				err = jsonObject.optInt("err", -1);
				c = jsonObject.optString("c", "");
			}
			String toast = c;
			if (err == 0) {
				lock_type = args.optString("lock_type");
				toast = args.optString("toast");
			}
			if ("c.setRoomPwdRoomBoard".equals(evt)) {
				toast = "";
			}
			RoomActionEvent event = new RoomActionEvent(err, toast, lock_type);
			EventBus.getDefault().post(event);
		}
		
	}

	/**
	 * optInt returns 0 when err is absent, so a body without err is reported as a successful chat
	 * ban.
	 */
	private void handleForbidChat(JSONObject args) {
		if(args == null) {
			return ;
		}
		
		JSONObject jsonObject = args.optJSONObject("b");
		if(jsonObject == null) {
			return ;
		}
		
		int err = jsonObject.optInt("err");
		 if(err == 0) {
			 ToastUtils.show("禁言成功");
		 }else {
			 ToastUtils.show("禁言失败");
			 AppLogger.debug("禁言失败，错误码为： " + err);
		 }
	}
	
	/**
	 * As in handleForbidChat, a missing err reads as 0 and counts as success.
	 */
	private void handleReduceUser(JSONObject args) {
		if(args == null) {
			return ;
		}
		
		JSONObject jsonObject = args.optJSONObject("b");
		if(jsonObject == null) {
			return ;
		}
		
		int err = jsonObject.optInt("err");
		if(err == 0) {
			ToastUtils.show(ContextUtils.getString(R.string.reduce_user_success));
		}else {
			ToastUtils.show(ContextUtils.getString(R.string.operation_failure));
		}
		
	}

	private void handleInviteUser(JSONObject args) {
		if(args == null) {
			return ;
		}
		
		JSONObject jsonObject = args.optJSONObject("b");
		if(jsonObject == null) {
			return ;
		}
		
		int err = jsonObject.optInt("err");
		if(err == 0) {
			ToastUtils.show("邀请成功");
		}else {
			ToastUtils.show("邀请失败");
		}
		
	}

	/**
	 * Only err -8 is acted on; any other code is ignored. The server text is toasted, and the
	 * dialog is posted to the main looper so it is built on the UI thread whatever thread
	 * delivered the message.
	 */
	private void handleBarrage(final JSONObject args) {
		if(args == null) {
			return ;
		}
		
		JSONObject jsonObject = args.optJSONObject("b");
		if(jsonObject == null) {
			return ;
		}
		
		if(-8 == jsonObject.optInt("err")){
			String message = jsonObject.optString("c");
			ToastUtils.show(message);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					// 金币不足，提示去充值
					IkAlertDialog.Builder builder = new IkAlertDialog.Builder(roomActivity).setTitle(R.string.global_tip)
					.setMessage(R.string.charge_not_enough_goldcoin)
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", (dialog, which) -> onRechargeClick(dialog, which));
					builder.show();
				}

				// Fires the charge broadcast and a recharge tracking record with enter "live" and
				// stage "neg".
				private void onRechargeClick(DialogInterface dialog, int which) {
					ServiceCenter.get(MessageService.class).broadcast(roomActivity, "live", "click_charge");
					TrackPayFirstRecharge track = new TrackPayFirstRecharge();
					track.enter = "live";
					track.stage = "neg";
					Trackers.getInstance().sendTrackData(track);
				}
			});
		}
	}

	/**
	 * Branches on the body's err. Some codes post an IntHolder or CountHolder carrying a negative
	 * marker. Most failures toast the server text c and send a tracking log. Any code not listed
	 * falls to the final branch, which toasts and logs.
	 */
	private void handleGift(JSONObject args) {
		if(args == null) {
			return ;
		}
		
		JSONObject body = args.optJSONObject("b");
		if(body == null) {
			return ;
		}
		
		int err = body.optInt("err");
		
		if (20003 == err || 20001 == err) {
			ToastUtils.show(body.optString("c"));
			EventBus.getDefault().post(new IntHolder(-2));
		}else if(-26 == err) {
			ToastUtils.show(body.optString("c"));
			EventBus.getDefault().post(new CountHolder(-2));
		}else if(-25 == err) {
			ToastUtils.show(body.optString("c"));
			EventBus.getDefault().post(new CountHolder(-1));
		}else if(-16 == err) {
			ToastUtils.show(body.optString("c"));
			JsonTrackLog.sendJsonWithParams(args, err + "", body.optString("c"));
		}else if(-8 == err) {
			// The broadcast, tracking and EmptyHolder post need roomActivity; the toast and log
			// below run even when it is null.
			if(roomActivity != null) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						ServiceCenter.get(MessageService.class).broadcast(roomActivity, "live", "click_charge");
						TrackPayFirstRecharge track = new TrackPayFirstRecharge();
						track.enter = "live";
						track.stage = "neg";
						Trackers.getInstance().sendTrackData(track);
						EventBus.getDefault().post(new EmptyHolder());
					}
				});
			}
			ToastUtils.show(body.optString("c"));
			JsonTrackLog.sendJsonWithParams(args, err + "", body.optString("c"));
		}else if (-17 == err) {
			ToastUtils.show(body.optString("c"));
			JsonTrackLog.sendJsonWithParams(args, err + "", body.optString("c"));
		}else if (-10 == err) {
			ToastUtils.show(body.optString("c"));
			JsonTrackLog.sendJsonWithParams(args, err + "", body.optString("c"));
		}else if (20008 == err) {
			ToastUtils.show(body.optString("c"));
			EventBus.getDefault().post(new CountHolder(-3));
			JsonTrackLog.sendJsonWithParams(args, err + "", body.optString("c"));
		}else if(err == 0) {
			// On success, gift type 4 posts an empty IntHolder and type 5 posts the new "gd"
			// balance. Other types post the user's "gd" and the creator's "sc" coins.
			int giftType = args.optInt("gt");
			if(giftType == 4) {//连击送礼
				EventBus.getDefault().post(new IntHolder());
			} else if (giftType == 5) {
				// optDouble returns NaN for a missing "gd", and NaN >= 0 is false, so no
				// AccountRecord is posted in that case.
				double goldcount = args.optDouble("gd");
				if (goldcount >= 0) {
					AccountRecord accountRecord = new AccountRecord("-1", "-1", -1, -1, goldcount);
					EventBus.getDefault().post(accountRecord);
				}
			} else {
				double usercoins = args.optDouble("gd");
				// A missing "sc" counts as 0, so only "gd" can block the record here.
				double creatorcoins = args.optDouble("sc", 0);
				if (usercoins >= 0 && creatorcoins >= 0) {
					AccountRecord accountRecord = new AccountRecord(String.valueOf(usercoins),String.valueOf(creatorcoins),-1,-1);
					EventBus.getDefault().post(accountRecord);
				}
				JsonTrackLog.sendJson(args);
			}
		}else {
			ToastUtils.show(body.optString("c"));
			JsonTrackLog.sendJsonWithParams(args, err + "", body.optString("c"));
		}
	}
	
	/**
	 * The "nau" list takes precedence over "au". Entries only ever turn flags on: "cf" forbids
	 * chat and "lku" forbids kicking. Both flags are cleared only when "r" is "m" and the list is
	 * empty, so {"r":"m","nau":[]} clears both. If neither array is present, the JSONException is
	 * caught and the flags stay unchanged.
	 */
	private void handleServerForbidCompetence(JSONObject args) {
		if(args == null) {
			return ;
		}
		
		try {
			/*
			 * if nau is existed ,use nau
			 */
			JSONArray array = null;
			if(args.has("nau")) {
				array = args.getJSONArray("nau");
			}else {
				array = args.getJSONArray("au");
			}
			
			String removeType = "";
			if(args.has("r")) {
				removeType = args.optString("r");
			}
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject object =  array.getJSONObject(i);
				String type = object.optString("tp");
				if(type != null && type.equals("cf")) {
					RoomManagerHolder.getRoomManager().setChatForbidden(true);
				}
				if(type.equals("lku")) {
					RoomManagerHolder.getRoomManager().setKickForbidden(true);
				}
			}
			
			if((removeType != null) && removeType.equals("m") && (array.length() == 0)) {
				RoomManagerHolder.getRoomManager().setChatForbidden(false);
				RoomManagerHolder.getRoomManager().setKickForbidden(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Only -7, -11, 0 and -2 show a toast; other codes are ignored. A missing err reads as 0 and
	 * shows the success text.
	 */
	private void showKickPersonBackToast(JSONObject args) {
		
		if(args == null) {
			return ;
		}
		
		JSONObject jsonObject = args.optJSONObject("b");
		if(jsonObject == null) {
			return ;
		}
		
		int err = jsonObject.optInt("err");
		
		switch (err) {
		
			case -7:
				ToastUtils.show(ContextUtils.getString(R.string.kick_person_no_permission));
				
				break;
		
			case -11:
				ToastUtils.show(ContextUtils.getString(R.string.kick_person_not_in_room));
				
				break;
				
			case 0:
				ToastUtils.show(ContextUtils.getString(R.string.kick_person_success));
				
				break;
				
			case -2:
				ToastUtils.show(ContextUtils.getString(R.string.kick_person_fail));
				
				break;
		}
				
	}

	/**
	 * A null payload or empty "c" falls back to a default message before SECRET_FORCE_OUT is
	 * posted.
	 */
	private void secretForceOut(JSONObject args) {
		String c = args != null ? args.optString("c") : "";
		String msg = TextUtils.isEmpty(c) ? "您已经被请出房间" : c;
		
		SessionEvent event = new SessionEvent("SECRET_FORCE_OUT", msg);
		EventBus.getDefault().post(event);
	}

	private void forceOut(JSONObject args) {
		if(args == null) {
			return ;
		}
		// joinRoom has already posted SESSION_EXPIRE, so this eviction is swallowed once and the
		// flag is reset.
		if(sessionExpire) {
			sessionExpire = false;
			return;
		}
		String text = args.optString("c");
		if(TextUtils.isEmpty(text)) {
			text = ContextUtils.getString(R.string.room_live_kickedout);
		}
		// optString gives "" for a missing "from", which takes the last branch.
		String from = args.optString("from");
		long remaining_time = args.optLong("remaining_time");
		if("logout".equals(from)) {
			EventBus.getDefault().post(new SessionEvent("USER_LOGOUT", text,remaining_time));
		}else if(from.equals("lku")){
			// For "lku", a positive remaining_time posts NameTimePair and 0 posts event 3014 plus
			// TextEvent. A negative value posts nothing.
			if(remaining_time > 0){
				EventBus.getDefault().post(new NameTimePair(text,remaining_time));
			}
			if(remaining_time == 0){
				EventManager.getInstance().post(3014, 0, 0, text);
				EventBus.getDefault().post(new TextEvent(text));
			}
		} else {
			EventManager.getInstance().post(3014, 0, 0, text);
			EventBus.getDefault().post(new TextEvent(text));
		}
	}
		
	
	/**
	 * Shares the instance lock with clearRunData. The connected flag, current user, heart color
	 * and chat ban are set before err is checked, so a failed join still marks the socket
	 * connected.
	 */
	private synchronized void joinRoom(JSONObject args) {
		isSioConnected = true;
		ins().currentUser = UserManager.getInstance().getCurrentUser();
		ins().heartColor = PublicMessageParser.parseHeartColor(args.optJSONArray("cl"));
		
		if(1 == args.optInt("cf"))
			isForbidChat = true;
		else
			isForbidChat = false;
		
		// err starts at 0, so a reply without "b" counts as success. A "b" without err reads as
		// -1, which counts as failure.
		int err = 0;
		String c = "";
		
		JSONObject jsonObject = args.optJSONObject("b");
		if(jsonObject != null){
			err = jsonObject.optInt("err", -1);
			c = jsonObject.optString("c", "");
		}
		// -7, -3, and -6 or -16 each post a named SessionEvent; any other code posts event 3015
		// with the payload. Returning here skips the live info and the admin list load.
		if(err != 0){
			if(-7 == err)
			{
				SessionEvent event = new SessionEvent("CANT_JOIN_ROOM",c);
				EventBus.getDefault().post(event);
			}
			else if(-3 == err)
			{
				//session过期
				sessionExpire = true;
				SessionEvent event = new SessionEvent("SESSION_EXPIRE",c);
				EventBus.getDefault().post(event);
			}
			else if(-6 == err || -16 == err)
			{
				SessionEvent event = new SessionEvent("USER_BLACK_LIST",c);
				EventBus.getDefault().post(event);
			} else {
				EventManager.getInstance().post(3015, err, 0, args);
			}
			return;
		}
	
		JSONObject live_data_model = args.optJSONObject("live_info");
		if (args.has("live_info")) {
			LiveModel liveModel = null;
			// The parsed LiveModel is only posted as a LiveModelEvent; currentLive is not assigned
			// here.
			liveModel = (LiveModel)GsonUtils.fromJson(live_data_model.toString(), (Type) LiveModel.class);
			if(liveModel != null){
				/**第一个没有父类的游戏信息赋值空**/
				if(liveModel.gameInfo != null){
					for (int i = 0; i < liveModel.gameInfo.size(); i++) {
						if(liveModel.gameInfo.get(i).parentId == null){
							liveModel.gameInfo.get(i).parentId = "";
							break;
						}
					}
				}
				LiveModelEvent event = new LiveModelEvent(liveModel);
				EventBus.getDefault().post(event);
			}
		}
		
		EventManager.getInstance().post(3016, 0, 0, null);
		// The joined room's admins, which the user card reads.
		com.quavatro.cyvozo.mechanism.AdminManager.getInstance().loadAdminList();
	}
	
	/**
	 * 直播间数据更新
	 */
	private void roomLiveData(JSONObject json) {
		// Updates addressed to any other user id are dropped.
		if(json.optInt("userid") != UserManager.getInstance().getUserId()){
			return;
		}
		String liveid = json.optString("liveid");
		JSONArray array = json.optJSONArray("ms");
		// Only the first "ms" element is read. A "bg" object is posted as RoomBgData, and a
		// non-empty "name" as StringPair, both keyed by liveid.
		if(array != null && !array.isNull(0)){
			JSONObject msJson = array.optJSONObject(0);
			AppLogger.debugFormat("roomLiveData:json:%s",msJson.toString());
			if(msJson.has("bg")){
				RoomBgInfo bgRoomInfo = (RoomBgInfo) GsonUtils.fromJson(msJson.optJSONObject("bg").toString(), (Type) RoomBgInfo.class);
				if(bgRoomInfo != null){
					RoomBgData bgEvent = new RoomBgData(liveid,bgRoomInfo);
					EventBus.getDefault().post(bgEvent);
				}
			}
			if(msJson.has("name")){
				String name = msJson.optString("name");
				if(!TextUtils.isEmpty(name)){
					StringPair namePair = new StringPair(liveid,name);
					EventBus.getDefault().post(namePair);
				}
			}
		}
	}
	
	/**
	 * Synchronized with joinRoom. roomHost becomes null here rather than its initial "".
	 * currentUser, heartColor, banGiftEffectList, from, fromUid, isPlayerRoomChat, hostUrl and
	 * sessionExpire are left as they are.
	 */
	public synchronized void clearRunData() {
		currentLive = null;
		roominfoGetted = false;
		isInRoom = false;
		isForbidChat = false;
		isForbidBarrage = false;
		isStarted = false;
		
		isForbidLike = false;
		isForbidGift = false;
		
		isPauseChat = false;
		publish_addr = null;
		detect_fast_server = false;
		receivedGoldCount = 0;
		roomHost = null;
		connectStartTime = -1;
		
		chatFreq = 1;
		likeFreq = 0;
		giftFreq = 0;
		
		lastChatTime = -1;
		lastLikeTime = -1;
		roomActivity = null;
		
		currentAcco = null;
		isPhoning = false;
		privateChatListener = null;
		
		goldCount = 0;
		creator = null;
		roomId = null;
		isSioConnected = false;
	}

	public void setInRoom(){
		isInRoom = true;
	}
	/**
	 * Returns false while no creator is set; otherwise compares the creator's id with the
	 * logged-in user's id.
	 */
	public static boolean isCreator(){
		if(ins().creator == null) return false;
		return ins().creator.id == UserManager.getInstance().getUserId();
	}

	/**
	 * 获取是否在房间
	 */
	public boolean isInRoom(){
		return isInRoom;
	}

	/**
	 * Returns 0 while no creator is set.
	 */
	@Override
	public int getCurrentCreatorId() {
		return creator != null ? creator.id:0;
	}

	public LiveModel getCurrentLive() {
		return currentLive;
	}
}
