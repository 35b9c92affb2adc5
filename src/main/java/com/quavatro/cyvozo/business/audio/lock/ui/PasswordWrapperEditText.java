/*
 * Numeric password entry that keeps typed digits in its own buffer and draws them as a row of
 * fixed slots instead of showing editable text. Each text change moves digits into the buffer, up
 * to maxLength, and then clears the visible text. Delete keys remove the last buffered digit,
 * including deletions routed through the wrapped input connection. After each change the listener
 * receives the full password, or an empty string while input is incomplete. The newest digit is
 * drawn as plain text for two seconds, then masked again.
 */
package com.quavatro.cyvozo.business.audio.lock.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.logger.AppLogger;

public class PasswordWrapperEditText extends AppCompatEditText {

    private Paint paint = null;
    private int baseline;
    private int maskSize = 0;

    private Drawable enabledMask = null;
    private Drawable disabledMask = null;

    private boolean maskDigits = true;
    private int maxLength = 6;

    /**
     * Whether the newest digit is drawn as text; it is set when digits are added and cleared by
     * the delayed concealRunnable.
     */
    private volatile boolean revealLast = false;

    /**
     * Holds the actual password, because the EditText's own text is emptied after each change.
     */
    private StringBuffer password = new StringBuffer();

    private final Runnable concealRunnable = this::concealLast;

    public PasswordWrapperEditText(Context context) {
        this(context, null);
    }

    public PasswordWrapperEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordWrapperEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setLongClickable(false);
        setTextIsSelectable(false);
        setCursorVisible(false);
        setBackgroundDrawable(null);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PasswordWrapperEditText, defStyleAttr, 0);
        int maskEnabledId = 0;
        int maskDisabledId = 0;
        int unMaskDigitSize = 0;

        // Styleable indices are read by position: 0 enabled mask, 1 disabled mask, 2 mask size, 3
        // maskDigits, 4 maxLength, 5 digit text size.
        maskDigits = a.getBoolean(3, true);
        maxLength = a.getInteger(4, 6);

        maskEnabledId = a.getResourceId(0, R.drawable.input_room_password_mask_enable);
        maskDisabledId = a.getResourceId(1, R.drawable.input_room_password_mask_disable);
        maskSize = a.getDimensionPixelSize(2, context.getResources().getDimensionPixelSize(R.dimen.dimens_dip_12));
        unMaskDigitSize = a.getDimensionPixelSize(5, context.getResources().getDimensionPixelOffset(R.dimen.dimens_sp_19));
        a.recycle();
        enabledMask = context.getResources().getDrawable(maskEnabledId);
        enabledMask.setBounds(0, 0, maskSize, maskSize);
        disabledMask = context.getResources().getDrawable(maskDisabledId);
        disabledMask.setBounds(0, 0, maskSize, maskSize);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(unMaskDigitSize);
        paint.setColor(Color.rgb(53, 53, 53));
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Offset that vertically centres text on a y coordinate: half the full font height minus
        // the descent. With top -20 and bottom 6, this gives 26 / 2 - 6 = 7.
        baseline = (int) ((fm.bottom - fm.top) / 2 - fm.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specModeH = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeH = MeasureSpec.getSize(heightMeasureSpec);
        int specSizeW = MeasureSpec.getSize(widthMeasureSpec);

        int h = specSizeH;

        switch (specModeH) {
            case MeasureSpec.EXACTLY:
                h = specSizeH;
                break;
            // With an AT_MOST height each slot becomes square, so width 300 and maxLength 6 give a
            // height of 50; other modes keep the spec size.
            case MeasureSpec.AT_MOST:
                h = specSizeW / maxLength;
                break;
        }

        setMeasuredDimension(specSizeW, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Field initialisers run after the superclass constructor, so a text change during super()
        // sees password as null.
        if (password == null) {
            return;
        }
        AppLogger.log("PasswordWrapperEditText.onTextChanged():" + text.length());
        // Digits are added only while the buffer is short, and longer input is truncated: with 4
        // of 6 stored, typing "789" appends only "78". Text containing any non-digit is dropped
        // whole.
        if ((password.length() < maxLength) && text.length() > 0) {
            if (TextUtils.isDigitsOnly(text)) {
                password.append(text, 0, Math.min(text.length(), maxLength - password.length()));
                revealLast = true;
                notifyPasswordChanged();
            }
        }
        AppLogger.log("PasswordWrapperEditText.onTextChanged():" + password.length());
        if (text.length() > 0) {
            // Clearing the text re-enters this method with empty text, which changes nothing, so
            // the buffer stays the only copy of the password.
            setText("");
        }
    }

    /**
     * 如果密码没有输入完整，返回空，不然返回密码
     */
    public String getPassword() {
        // Partial input counts as no password, so callers get an empty string until all maxLength
        // digits are present.
        if (password.length() < maxLength) {
            return "";
        } else {
            return password.toString();
        }
    }

    /**
     * Sets how many digits complete the password and how many slots onDraw renders.
     */
    public void setTextLength(int length) {
        maxLength = length;
    }

    private PasswordListener listener;

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    private void notifyPasswordChanged() {
        if (listener != null) {
            String password = getPassword();
            listener.onPasswordChanged(!TextUtils.isEmpty(password), password);
        }
        // Any pending conceal is cancelled first, so the two-second reveal always counts from the
        // most recent change.
        removeCallbacks(concealRunnable);
        if (password.length() > 0 && revealLast) {
            postDelayed(concealRunnable, 2000);
        }
    }

    /**
     * Runs on the UI thread through postDelayed; the redraw then masks the digit that had been
     * shown.
     */
    private void concealLast() {
        revealLast = false;
        postInvalidate();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        return new DeleteKeyInputConnection(connection, true);
    }

    private class DeleteKeyInputConnection extends InputConnectionWrapper {

        public DeleteKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Keyboards that delete through this call instead of sending a key event get a DEL
            // press and release instead, so onKeyDown still trims the buffer.
            if (beforeLength == 1 || afterLength == 0 || beforeLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int len = password.length();
        // The visible text is kept empty, so deleting it would do nothing; the buffer is trimmed
        // here instead.
        if (keyCode == KeyEvent.KEYCODE_DEL && len > 0) {
            password.deleteCharAt(len - 1);
            postInvalidate();
            notifyPasswordChanged();
        }
        AppLogger.log("PasswordWrapperEditText.onKeyDown():" + password.length());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each slot is a square no taller than the view, and leftover width per slot becomes
        // padding: width 360, height 40 and maxLength 6 give itemSize 40 and padding 20.
        int itemSize = Math.min(getMeasuredHeight(), getMeasuredWidth() / maxLength);
        int padding = getMeasuredWidth() / maxLength - itemSize;
        int offsetY = (getMeasuredHeight() - maskSize) >> 1;
        int num = password.length();
        AppLogger.log("PasswordWrapperEditText.onDraw():" + password.length());

        canvas.save();
        for (int i = 0; i < maxLength; i++) {
            // The two translations per slot add up to one slot width, first moving to the mask's
            // left edge and then to the next slot. With a 60-pixel slot and a 12-pixel mask, they
            // move 24 and then 36.
            canvas.translate(((itemSize + padding) - maskSize) >> 1, offsetY);
            if (i < num) {
                // A digit is shown as text when masking is off, or when it is the newest digit and
                // revealLast is set. Other filled slots use the enabled mask, and empty slots use
                // the disabled mask.
                if (!maskDigits || (i == num - 1 && revealLast)) {
                    String digit = password.substring(i, i + 1);
                    // Text is centred horizontally on the mask's middle, and adding baseline
                    // centres the glyphs vertically there.
                    canvas.drawText(digit, maskSize >> 1, (maskSize >> 1) + baseline, paint);
                } else {
                    enabledMask.draw(canvas);
                }
            } else {
                disabledMask.draw(canvas);
            }
            canvas.translate(((itemSize + padding) + maskSize) >> 1, -offsetY);
        }
        canvas.restore();
    }

    /**
     * isPasswordExist is true only once all maxLength digits are entered; password is then the
     * full string, otherwise it is empty.
     */
    public interface PasswordListener {

        void onPasswordChanged(boolean isPasswordExist, String password);
    }
}
