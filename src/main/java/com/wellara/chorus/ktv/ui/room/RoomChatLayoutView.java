/*
 * Chat input bar for a room: a text field, a send button and soft-keyboard handling. Sending
 * starts from the button or a keyboard action and goes through onClick. onClick rejects rapid
 * repeats, muted rooms, empty or blank text and text over 100 characters. It then clears the
 * field, restores the hint, notifies the ChatterLayoutHelper, hides the bar and sends a ROOM_CHAT
 * message carrying the user id. The text watcher switches the send button between enabled and
 * greyed styles. Helpers prefill "@nick" for replies, and a hint set through showWithHint is
 * itself sent when the field is left empty.
 */
package com.wellara.chorus.ktv.ui.room;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.wellara.chorus.R;
import com.wellara.chorus.conn.MessageTypes;
import com.wellara.chorus.conn.message.MessageSender;
import com.wellara.chorus.ktv.ui.BaseSoftLinearLayout;
import com.wellara.chorus.manager.RoomManager.RoomStateSnapshot;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.utils.FileUtils;
import com.wellara.chorus.utils.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class RoomChatLayoutView extends BaseSoftLinearLayout implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {

    public ViewGroup chatContent;
    protected EditText chatInput;
    protected TextView sendButton;
    protected String roomId;
    /**
     * The reply target is released only through clearReplyUser, and only once the input holds no
     * content.
     */
    protected UserModel replyUser = null;
    /**
     * Records the barrage toggle; it only decides which hint onClick restores after a send.
     */
    protected boolean barrageChecked = false;
    protected String privateChatText = "";

    private ChatterLayoutHelper sendChatListener;
    private String hintText;

    public RoomChatLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setSendChatListener(ChatterLayoutHelper sendChatListener) {
        this.sendChatListener = sendChatListener;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_ACTION_NONE is included so keyboards that report no specific action also send.
        // performClick routes every such action through the same checks as a tap on the button.
        if (actionId == EditorInfo.IME_ACTION_NONE ||
                actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_DONE) {
            sendButton.performClick();
            return true;
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public final void initView() {
        chatInput = (EditText) findViewById(R.id.edittext_chat);
        chatInput.addTextChangedListener(this);
        chatInput.setHint(R.string.room_chat_text_hint);
        chatInput.setOnEditorActionListener(this);
        chatContent = (ViewGroup) findViewById(R.id.content_chat);
        sendButton = (TextView) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        // A click on the container itself, outside the input and button, hides the keyboard and
        // closes the bar. The context is cast to Activity, so this view must live in an Activity.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput((Activity) getContext(), RoomChatLayoutView.this.getWindowToken());
                setVisibility(GONE);

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.room_chat;
    }

    /**
     * Empty input returns the hint only when that hint is the one last set by showWithHint. For
     * example, after showWithHint("Hi") an empty field yields "Hi". After show() resets the hint,
     * an empty field yields "". hintText starts null, so before any showWithHint call an empty
     * field never yields the hint.
     */
    public String getChatContent() {
        String content = "";
        if (chatInput.getText().length() == 0 && chatInput.getHint().equals(hintText)) {
            return chatInput.getHint().toString();
        } else if (chatInput != null) {
            return chatInput.getText().toString();
        }
        return content;
    }

    protected void setPrivateChatUserName(String name) {
        // Two trailing spaces separate the name from the message, and the cursor is placed after
        // them.
        privateChatText = name + "  ";
        chatInput.setText(privateChatText);
        try {
            chatInput.setSelection(privateChatText.length());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void setOnLongClickReplay(String nick) {
        chatInput.setText("@" + nick + " ");
        try {
            // The extra 2 accounts for "@" and the trailing space, so the cursor lands at the end:
            // for "Amy" the text "@Amy " has length 5, which is 3 + 2.
            chatInput.setSelection(nick.length() + 2);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 填入悄悄话对象的昵称
     */
    public final void prepareReplyToUser() {
        if (replyUser == null) {
            return;
        }
        setPrivateChatUserName("@" + replyUser.nick);
    }

    /**
     * 显示输入框
     */
    public final void show() {
        // Always restores the default hint, replacing any hint set by showWithHint.
        setVisibility(VISIBLE);
        showSoftInput(context, chatInput);
        chatInput.setHint(R.string.room_chat_text_hint);
    }

    public final void showWithHint(String msg) {
        // Unlike show, this leaves visibility unchanged, so it only helps when the bar is already
        // visible.
        showSoftInput(context, chatInput);
        this.hintText = msg;
        chatInput.setHint(msg);
    }

    public final void hide() {
        setVisibility(GONE);
        hideSoftInput((Activity) context, getWindowToken());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (context == null) {
            return;
        }
        // Any configuration change closes the bar. The hide is posted to the message queue instead
        // of running inline.
        post(new Runnable() {
            public void run() {
                hide();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            // A rapid second tap returns before any checks, so a message is not sent twice.
            if (ClickUtils.isFastClick(sendButton)) {
                return;
            }

            if (RoomStateSnapshot.getInstance().forbidChat) {
                ToastUtils.show(ResourceUtils.getString(R.string.room_live_forbidchat));
                return;
            }

            String content = getChatContent();
            if (TextUtils.isEmpty(content)) {
                return;
            }

            // Blank text is rejected, but the 100-character limit counts the untrimmed text, so
            // 101 characters including spaces are refused with a toast.
            if (content.trim().isEmpty()) {
                return;
            }

            if (content.length() > 100) {
                ToastUtils.show("字数过长，请输入100字以内");
                return;
            }

            // Clearing the field fires afterTextChanged, which greys out the send button before
            // the hint is chosen below.
            chatInput.setText("");
            if (barrageChecked) {
                chatInput.setHint(ResourceUtils.getString(R.string.room_chat_barrage_hint, 0));

            } else {
                chatInput.setHint(R.string.room_chat_text_hint);
            }

            // The listener is optional, but the ROOM_CHAT message below is sent whether or not a
            // listener is set. The bar is hidden before that network send.
            if (sendChatListener != null) {
                sendChatListener.send(content);
            }
            this.hide();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("", FileUtils.getRequestToken("", ""));
                jsonObject.put("", content);
                jsonObject.put("userid", UserManager.getInstance().getUid());
            } catch (JSONException e1) {
                ThrowableExtension.printStackTrace(e1);
            }
            MessageSender.send(MessageTypes.ROOM_CHAT, jsonObject);
        }
    }

    public final void clearReplyUser() {
        // getChatContent can return the showWithHint hint for an empty field, and that also counts
        // as content that keeps the reply target.
        String content = getChatContent();
        // 有内容未清空时，不清空私聊
        if (!TextUtils.isEmpty(content)) {
            return;
        }
        this.replyUser = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (chatInput != null) {
            // The text watcher added in initView is removed so a detached view no longer restyles
            // the button.
            chatInput.removeTextChangedListener(this);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both branches set the same hint, so the toggle changes only barrageChecked.
        if (isChecked) {
            barrageChecked = true;
            // 改变输入框内的页面显示
            chatInput.setHint(R.string.room_chat_text_hint);
        } else {
            barrageChecked = false;
            // 改变输入框内的页面显示
            chatInput.setHint(R.string.room_chat_text_hint);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any text enables the button with the active colors. Empty text restores the default hint
        // and disables the button with the greyed style.
        if (!TextUtils.isEmpty(s) || chatInput == null) {
            sendButton.setClickable(true);
            sendButton.setTextColor(getResources().getColor(R.color.color_333333));
            sendButton.setBackgroundResource(R.drawable.bg_room_chat_send);
        } else {
            chatInput.setHint(R.string.room_chat_text_hint);
            sendButton.setClickable(false);
            sendButton.setTextColor(getResources().getColor(R.color.color_B2B2B2));
            sendButton.setBackgroundResource(R.drawable.bg_room_chat_send_hide);
        }
    }

    /**
     * send has an empty default body, so an implementation that does not override it ignores the
     * text; onClick still sends the network message either way.
     */
    public interface ChatterLayoutHelper {
        default void send(String msg) {
        }
    }
}
