/*
 * Chat input row of an audio room that sends public messages, optionally addressed to one selected
 * user. Selecting a user fills the input with an "@nick" prefix and remembers that user as the
 * target. Sending reads the text, strips a bare prefix and applies the forbid-chat and rate-limit
 * checks kept in RoomManager. It then posts a PublicMessage and clears both the input and the
 * target. The hint switches to a fixed PK text whenever RoomPkManager holds a rank model; this is
 * re-checked at init, when the input empties and on refreshHint.
 */
package com.quavatro.cyvozo.business.audio.base.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.analytics2.UmengEventReporter;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.audio.base.AudioRoomBaseFragment;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.pk.RoomPkManager;
import com.quavatro.cyvozo.business.room.ui.dialog.UserSelectListener;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

import de.greenrobot.event.EventBus;

public class AudioRoomChatView extends CustomBaseViewLinear implements TextWatcher, View.OnClickListener, UserSelectListener {

    protected EditText inputEdit;
    protected Button sendButton;
    protected View chatView;
    protected View separatorView;

    // 房间ID
    protected String roomId;
    protected AudioRoomBaseFragment roomDialog;
    protected UserModel targetUser = null;

    protected String privateChatPrefix = "";


    public AudioRoomChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoomDialog(AudioRoomBaseFragment roomDialog) {
        this.roomDialog = roomDialog;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_chat;
    }

    @Override
    protected void initViews() {
        inputEdit = (EditText) findViewById(R.id.edittext_chat);
        inputEdit.addTextChangedListener(this);

        if (RoomPkManager.getInstance().hasRankModel()) {
            inputEdit.setHint("弹幕评论，发送的内容会直接显示到弹幕屏哦~");
        } else {
            inputEdit.setHint(R.string.room_chat_text_hint);
        }

        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        chatView = findViewById(R.id.view_chat);
        separatorView = findViewById(R.id.room_chat_seperator);
        separatorView.setVisibility(View.GONE);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Restores the hint once the field empties, so it matches the PK state at that moment rather
     * than at init.
     */
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s) && inputEdit != null) {
            if (RoomPkManager.getInstance().hasRankModel()) {
                inputEdit.setHint("弹幕评论，发送的内容会直接显示到弹幕屏哦~");
            } else {
                inputEdit.setHint(R.string.room_chat_text_hint);
            }
        }
    }

    public String getChatContent() {
        String text = inputEdit != null ? inputEdit.getText().toString() : "";
        if (this.targetUser != null) {
            if (!TextUtils.isEmpty(this.privateChatPrefix) && text.equals(this.privateChatPrefix)) {
                text = "";
            }
        }
        return text;
    }

    public void clearInput() {
        inputEdit.setText("");
        targetUser = null;
    }


    /**
     * Moves the cursor past the prefix so typing continues after the name; a failing selection is
     * only printed.
     */
    protected void setPrivateChatUserName(String userName) {
        privateChatPrefix = userName + "  ";
        inputEdit.setText(privateChatPrefix);
        try {
            inputEdit.setSelection(privateChatPrefix.length());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void refreshHint() {
        if (inputEdit != null) {
            if (RoomPkManager.getInstance().hasRankModel()) {
                inputEdit.setHint("弹幕评论，发送的内容会直接显示到弹幕屏哦~");
            } else {
                inputEdit.setHint(R.string.room_chat_text_hint);
            }
        }

        // With a target set, any typed text is replaced by a fresh prefix for that user.
        if (targetUser == null) {
            return;
        }
        setPrivateChatUserName("@" + targetUser.nick);
    }

    public void showKeyboard() {
        showKeyboard(context, inputEdit);
    }

    public void hideKeyboard() {
        hideKeyboard((Activity) context, this.getWindowToken());
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btn_send) {
            if (RoomManager.ins().isForbidChat) {
                ToastUtils.show(ContextUtils.getString(R.string.room_live_forbidchat));
                return;
            }

            String text = getChatContent();

            if (TextUtils.isEmpty(text)) {
                return;
            }
            // Whitespace-only text is dropped without a toast.
            if (text.trim().isEmpty()) {

                return;
            }

            // chatFreq is in seconds, and lastChatTime is -1 before the first send. With chatFreq
            // 3, a send 2500 ms after the last one is refused because 2500 <= 3000. The timestamp
            // moves only when a send passes.
            if (RoomManager.ins().isPlayerRoomChat) {
                // 点击聊天频率校验
                if (-1 != RoomManager.ins().lastChatTime &&
                        System.currentTimeMillis() - RoomManager.ins().lastChatTime <=
                                RoomManager.ins().chatFreq * 1000) {
                    ToastUtils.show(ContextUtils.getString(R.string.room_live_chattoofast));
                    return;
                }
                RoomManager.ins().lastChatTime = System.currentTimeMillis();
            }

            // sendMessage must run before clearInput, because clearInput drops the target whose id
            // goes into the message.
            sendMessage(text);
            clearInput();
        }
    }

    protected void sendMessage(String text) {
        PublicMessage msg = new PublicMessage(this.roomId);
        // The message is flagged local and carries toUserId only when a target is selected. Every
        // send is also reported to analytics with the club's live id.
        msg.type = 1;
        msg.isLocalMessage = true;
        if (targetUser != null) {
            msg.toUserId = targetUser.id;
        }

        msg.content = text;
        PublicMessageManager.getInstance().sendMessage(getContext(), msg, 0);

        UmengEventReporter.reportRoomChat(ClubManager.getInstance().getLiveId());
    }

    @Override
    public void onUserSelected(UserModel user) {
        // A null user clears the target and leaves the input and hint untouched. Otherwise the
        // room views are rebuilt and the input is refilled with the prefix.
        targetUser = user;
        if (targetUser == null) {
            return;
        }
        if (roomDialog != null) {
            roomDialog.initRoomViews();
        }

        refreshHint();
    }

    public void resetTarget() {
        // 输入框有内容
        if (!TextUtils.isEmpty(getChatContent())) {
            return;
        }
        targetUser = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (inputEdit != null) {
            inputEdit.removeTextChangedListener(this);
        }
    }
}
