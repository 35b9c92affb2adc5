/*
 * Subclasses set liveModel and then call initRoom, which joins once and records the join in the
 * broadcast connection; onDestroy runs leaveRoom, which does nothing unless that join happened.
 * The gift panel's two callbacks are final and forward to the overridable onGiftRequest and
 * onGiftAction hooks. handleBack decides what the back key closes and consumes the key in every
 * case.
 */
package com.wellara.chorus.ktv.view.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.wellara.chorus.R;
import com.wellara.chorus.conn.MessageTypes;
import com.wellara.chorus.conn.message.MessageSender;
import com.wellara.chorus.gift.req.GiftSendRequest;
import com.wellara.chorus.gift.view.GiftWallCallback;
import com.wellara.chorus.gift.view.GiftWallDelegate;
import com.wellara.chorus.gift.view.SendGiftSelectCallback;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.ui.room.KtvRoomOperView;
import com.wellara.chorus.ktv.ui.room.RoomChatLayoutView;
import com.wellara.chorus.utils.DeviceUtils;
import com.wellara.chorus.track.codegen2.TrackRoomGoin;
import com.wellara.chorus.user.UserManager;
import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.uint.UIntFactory;
import com.wellara.conn.sa.BroadcastConnection;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the KTV room screen: inflates the room, joins it on the long connection (the user's
 * access connection, the room's broadcasts on its slot, the enter message) and leaves it when
 * destroyed; keeps the parts subclasses share (chat input, bottom bar, gift panel).
 */
public abstract class BaseKtvRoomFragment extends Fragment implements View.OnClickListener, GiftWallCallback,
        SendGiftSelectCallback {
    /**
     * Inflated only on the first onCreateView; later calls return the same tree instead of
     * inflating a new one.
     */
    protected View rootView;
    protected LiveModel liveModel;
    protected Activity activity;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected RoomChatLayoutView chatLayout;
    protected KtvRoomOperView operView;
    protected ViewGroup containerView;
    protected GiftWallDelegate giftWall;
    protected boolean paused;
    protected boolean finishing;
    protected int roomStatus;
    protected int slot;
    protected int slotHeight;
    /**
     * Non-null exactly while the room is joined; it keeps initRoom from joining twice and
     * leaveRoom from leaving without a join.
     */
    private BroadcastConnection broadcast;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity host is stored; with any other context the field keeps its value, and
        // handleBack skips finishing while it is null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ktv_room, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The room is left only here, so it stays joined while the fragment is merely stopped or
        // its view is destroyed.
        leaveRoom();
        super.onDestroy();
    }

    protected void registerBus() {
        // The isRegistered check makes repeated calls harmless, since EventBus refuses to register
        // the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void unregisterBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The bottom bar slid away (chat input open).
     */
    protected void pause() {
        paused = true;
    }

    protected void resume() {
        paused = false;
    }

    /**
     * Joins the room: access connection, the room's broadcasts on its slot, the enter message.
     */
    protected void initRoom() {
        // Without room data, or when already joined, the call does nothing, so repeating it has no
        // effect.
        if (liveModel == null || broadcast != null) {
            return;
        }
        slot = liveModel.slot;
        int uid = UserManager.getInstance().getUid();
        // Order: first the user's access connection, then a broadcast connection for the room's
        // group (room id and slot) that is started and subscribed, and the enter message last.
        ConnectionManager.getInstance().startUa(UIntFactory.of(uid), "ktv room " + liveModel.room_id);
        broadcast = ConnectionManager.createSa(UIntFactory.of(uid));
        broadcast.setGroup(liveModel.room_id, liveModel.slot);
        broadcast.start("ktv room " + liveModel.room_id);
        broadcast.subscribe();
        JSONObject enter = new JSONObject();
        try {
            enter.put("liveid", liveModel.room_id);
            // A null source is sent as an empty string, so the key is always present.
            enter.put("from", liveModel.from != null ? liveModel.from : "");
        } catch (JSONException e) {
            // constant keys
        }
        MessageSender.send(MessageTypes.ENTER_ROOM, enter);
    }

    /**
     * Reports the room entry (event room_goin) with where the user came from.
     */
    protected void reportEnter(String from) {
        if (liveModel == null) {
            return;
        }
        // Each null field becomes an empty string; the owner's id is sent as text, e.g. creator id
        // 42 gives "42".
        TrackRoomGoin goin = new TrackRoomGoin();
        goin.live_id = liveModel.room_id != null ? liveModel.room_id : "";
        goin.live_uid = liveModel.creator != null ? String.valueOf(liveModel.creator.id) : "";
        goin.enter = from != null ? from : "";
        goin.timestamp = String.valueOf(System.currentTimeMillis());
        goin.token = liveModel.token != null ? liveModel.token : "";
        DeviceUtils.report(goin);
    }

    private void leaveRoom() {
        // Only a joined room is left, which makes a destroy without initRoom a no-op.
        if (broadcast == null) {
            return;
        }
        JSONObject leave = new JSONObject();
        try {
            leave.put("liveid", liveModel.room_id);
        } catch (JSONException e) {
            // constant key
        }
        // The leave message goes out before the broadcast connection is unsubscribed and shut
        // down; clearing the field last lets a later initRoom join again.
        MessageSender.send(MessageTypes.LEAVE_ROOM, leave);
        broadcast.unsubscribe();
        broadcast.shutdown();
        broadcast = null;
    }

    public void releaseRoom() {
    }

    public void setRoomName(String name) {
        if (liveModel != null) {
            liveModel.name = name;
        }
    }

    @Override
    public void onClick(View view) {
    }

    protected void hideKeyboard(Activity activity, IBinder windowToken) {
        // Nothing to hide without an activity or a window token; flags 0 hides the keyboard
        // however it was shown.
        if (activity == null || windowToken == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * The link seats' area got height pixels.
     */
    protected void onSlotChanged(int height) {
        slotHeight = height;
    }

    /**
     * The room's slot is known: the seats' area takes 60% of the screen width.
     */
    protected void updateSlot(LiveModel model) {
        // Needs an attached context for the resources. A 1080-pixel-wide screen gives
        // onSlotChanged((int) (1080 * 0.6f)), which is 648.
        if (model == null || getContext() == null) {
            return;
        }
        slot = model.slot;
        onSlotChanged((int) (getResources().getDisplayMetrics().widthPixels * 0.6f));
    }

    /**
     * A gift target was picked (or the slot of the current one given).
     */
    public void onGiftAction(int target) {
    }

    /**
     * A gift was sent from the panel.
     */
    public void onGiftRequest(@Nullable GiftSendRequest request) {
    }

    /**
     * Final, so the panel's callbacks always reach subclasses through onGiftRequest and
     * onGiftAction; subclasses override those hooks instead.
     */
    @Override
    public final void onSendGift(GiftSendRequest request) {
        onGiftRequest(request);
    }

    @Override
    public final void onUserSelected(int uid) {
        onGiftAction(uid);
    }

    /**
     * Back closes the gift panel or the chat input first, then the room.
     */
    public boolean handleBack() {
        // Checked in order, one layer per press: an open gift panel first, then a visible chat
        // input, then the room itself.
        if (giftWall != null && giftWall.isShowing()) {
            giftWall.hide();
            return true;
        }
        if (chatLayout != null && chatLayout.getVisibility() == View.VISIBLE) {
            chatLayout.hide();
            return true;
        }
        if (activity != null) {
            finishing = true;
            activity.finish();
        }
        // True even when there is no activity to finish.
        return true;
    }
}
