/*
 * A chat input bar that inflates its child views into this LinearLayout, acts as their click, key,
 * editor-action and text listener, and hands send requests to an InputListener. Every text change
 * stores the editor's text in currentText. The send button, the keyboard's send action and the
 * Enter key all lead to a send-button click, which passes currentText to the listener and clears
 * the editor only when the listener returns true. The constructors that take XML attributes
 * inflate and then restyle from InputAttributes, while the context-only constructor just inflates.
 */
package com.quavatro.cyvozo.business.imchat.ui.messages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.ui.view.voice.MessageVoiceButton;
import com.quavatro.cyvozo.business.imchat.ui.view.voice.VoiceRecordListener;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.common.widget.keyboard.util.KeyboardUtil;

import java.lang.reflect.Field;

public class MessageInputView extends LinearLayout implements TextWatcher, View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener {
    protected EditText editText;
    protected TextView sendButton;
    protected ImageButton attachmentButton;
    protected ImageView emojiButton;
    protected ImageView photoButton;
    protected ImageView albumButton;
    protected MessageVoiceButton voiceButton;
    protected View voiceParting;
    protected ImageView giftButton;
    private View textPanel;
    private boolean enabled = true;
    private InputListener inputListener;
    /**
     * Last CharSequence passed to onTextChanged and the value trySend hands to the listener; it is
     * null until a change is reported.
     */
    private CharSequence currentText;


    /**
     * Skips applyAttributes, so the editor and attachment button keep the layout's own styling and
     * no cursor drawable is set.
     */
    public MessageInputView(Context context) {
        super(context);
        initViews(context);
    }

    public MessageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public MessageInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    public void setMessageVoiceListener(VoiceRecordListener listener) {
        this.voiceButton.setVoiceListener(listener);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * One listener is shared by the four buttons, so it must tell them apart by view id; the
     * attachment button keeps this view as its listener.
     */
    public void setMoreClickListener(OnClickListener listener) {
        this.albumButton.setOnClickListener(listener);
        this.photoButton.setOnClickListener(listener);
        this.giftButton.setOnClickListener(listener);
        this.emojiButton.setOnClickListener(listener);
    }

    /**
     * Returns EditText from message input layout
     *
     * @return EditText from message input layout
     */
    public EditText getInputEditText() {
        return editText;
    }

    /**
     * Returns the text panel from message input layout
     *
     * @return the text panel from message input layout
     */
    public View getInputPanel() {
        return textPanel;
    }

    /**
     * Returns the album button from message input layout
     *
     * @return the album button from message input layout
     */
    public ImageView getAlbumButton() {
        return albumButton;
    }

    /**
     * 获取礼物按钮
     */
    public ImageView getGiftButton() {
        return giftButton;
    }

    /**
     * Returns the attachment button from message input layout
     *
     * @return the attachment button from message input layout
     */
    public ImageButton getAttachmentButton() {
        return attachmentButton;
    }

    public ImageView getEmojiBtn() {
        return emojiButton;
    }

    public ImageView getVoiceButton() {
        return voiceButton;
    }

    public View getVoiceParting() {
        return voiceParting;
    }

    /**
     * The flag reaches the seven buttons only; the editor itself is not disabled, so text can
     * still be typed.
     */
    public void setForceEnable(boolean enabled) {
        this.enabled = enabled;
        emojiButton.setEnabled(enabled);
        albumButton.setEnabled(enabled);
        photoButton.setEnabled(enabled);
        voiceButton.setEnabled(enabled);
        giftButton.setEnabled(enabled);
        sendButton.setEnabled(enabled);
        attachmentButton.setEnabled(enabled);
    }

    public void setEditHint(String hint) {
        // A null hint becomes the empty string, so passing null clears any hint set earlier.
        if (hint == null) hint = "";
        editText.setHint(hint);
    }

    @Override
    public void onClick(View v) {
        // A tap on the editor opens the keyboard; a send clears the editor only when trySend
        // reports that the input was accepted, so rejected text stays for editing.
        switch (v.getId()) {
            case R.id.messageInput:
                KeyboardUtil.showKeyboard(editText, getContext());
                break;
            case R.id.messageSendButton:
                if (trySend()) {
                    editText.setText("");
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, including programmatic setText calls, so currentText follows the
        // editor's content.
        this.currentText = s;
    }

    @Override
    public void afterTextChanged(Editable editable) {}


    private boolean trySend() {
        // With no listener set this returns false, so the editor is left unchanged.
        return inputListener != null && inputListener.send(this.currentText);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // initViews must run first because every field used below is assigned there.
        initViews(context);
        InputAttributes attributes = InputAttributes.parse(context, attrs);

        editText.setMaxLines(attributes.getInputMaxLines());
        editText.setHint(attributes.getInputHint());
        editText.setText(attributes.getInputText());
        // The size from InputAttributes is applied as raw pixels, so no further density scaling
        // happens here.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, attributes.getInputTextSize());
        editText.setTextColor(attributes.getInputTextColor());
        editText.setHintTextColor(attributes.getInputHintColor());
        ViewCompat.setBackground(editText, attributes.getInputBackground());

        setCursor(attributes.getInputCursorDrawable());

        attachmentButton.setVisibility(attributes.showAttachmentButton() ? VISIBLE : GONE);
        attachmentButton.setImageDrawable(attributes.getAttachmentButtonIcon());
        // The layout params are changed in place before the first layout pass, so the new size is
        // used when the view is first measured.
        attachmentButton.getLayoutParams().width = attributes.getAttachmentButtonWidth();
        attachmentButton.getLayoutParams().height = attributes.getAttachmentButtonHeight();

        ViewCompat.setBackground(attachmentButton, attributes.getAttachmentButtonBackground());

    }

    private void initViews(Context context) {
        // The layout is inflated with this view as its parent, so the lookups below search only
        // this input bar.
        inflate(context, R.layout.view_message_input, this);
        editText = (EditText) findViewById(R.id.messageInput);
        sendButton = (TextView) findViewById(R.id.messageSendButton);
        attachmentButton = (ImageButton) findViewById(R.id.attachmentButton);
        emojiButton = (ImageView) findViewById(R.id.emojiButton);
        albumButton = (ImageView) findViewById(R.id.albumButton);
        photoButton = (ImageView) findViewById(R.id.photoButton);
        voiceButton = (MessageVoiceButton) findViewById(R.id.voiceButton);
        voiceParting = findViewById(R.id.voiceParting);
        giftButton = (ImageView) findViewById(R.id.giftButton);
        textPanel = findViewById(R.id.text_panel);

        sendButton.setOnClickListener(this);
        attachmentButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        // Makes the keyboard offer a send action, which reaches onEditorAction with
        // IME_ACTION_SEND.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editText.setOnEditorActionListener(this);
        editText.setOnKeyListener(this);
        editText.setOnClickListener(this);
        editText.setText("");

        // Visibility is chosen once, at inflation; if the floating view or room state changes
        // later, the voice button and its divider are not updated.
        boolean needGoneVoiceBtn = FloatingViewManager.getInstance().isShowing() || RoomManager.ins().isInRoom;
        this.voiceButton.setVisibility(needGoneVoiceBtn ? GONE : VISIBLE);
        this.voiceParting.setVisibility(needGoneVoiceBtn ? GONE : VISIBLE);
    }

    private void setCursor(Drawable cursorDrawable) {
        // A null drawable leaves the platform's default cursor in place.
        if (cursorDrawable == null) return;

        // Writes private TextView internals through reflection; any failure is swallowed and the
        // default cursor remains.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);

            Object target = editText;
            Class<?> targetClass = TextView.class;
            // Below Jelly Bean the cursor array is looked up on TextView itself; from Jelly Bean
            // on it is read from the Editor object held in the mEditor field.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection UnusedAssignment
                targetClass = TextView.class;
            } else {
                f = TextView.class.getDeclaredField("mEditor");
                f.setAccessible(true);

                target = f.get(editText);
                targetClass = target.getClass();
            }

            f = targetClass.getDeclaredField("mCursorDrawable");
            f.setAccessible(true);
            // The same drawable fills both array slots, so both cursor entries look alike.
            f.set(target, new Drawable[]{cursorDrawable, cursorDrawable});
        } catch (Exception ignore) {
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            // Goes through performClick so the send takes the same path as a tap, including
            // clearing on success.
            sendButton.performClick();
            return true;
        } else return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) { //监听enter键
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Enter is consumed on both down and up so no newline is inserted, but the send runs
            // only on down, giving one send per press.
            if (event.getAction() == KeyEvent.ACTION_DOWN) sendButton.performClick();
            return true;
        } else return false;
    }

    /**
     * Receives the text to submit; returning true tells the input view to clear the editor, and
     * false keeps the text.
     */
    public interface InputListener {

        /**
         * Callback for {@link MessageInputView}'s submit event.
         *
         * @param input the {@link CharSequence} input by user
         * @return {@code true} if the input was accepted, in which case the editor is cleared,
         * otherwise {@code false}.
         */
        boolean send(CharSequence input);
    }

}
