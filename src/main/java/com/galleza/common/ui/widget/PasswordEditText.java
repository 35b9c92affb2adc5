/*
 * A numeric PIN field that keeps the entered digits in its own buffer and draws a row of slots
 * instead of the text. onTextChanged moves typed digits into the buffer, up to passwordLength, and
 * clears the visible text. onKeyDown removes the last digit on delete. Both notify the listener
 * and schedule the newest digit to be hidden after 500 ms. onDraw paints each slot as filled or
 * empty, or shows the newest digit itself while showingLastChar is set.
 */
package com.galleza.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.galleza.common.ui.R;
import com.galleza.common.ui.util.ThemeUtils;

/**
 * 密码输入框 TextView
 */
public class PasswordEditText extends AppCompatEditText {

    private PasswordChangeListener listener;
    private Paint paint = null;

    private int itemSize = 0;
    private Drawable filledDrawable = null;
    private Drawable normalDrawable = null;
    private int passwordLength = 4;

    private volatile boolean showingLastChar = false;
    private Runnable hideLastCharRunnable = new Runnable() {
        @Override
        public void run() {
            hideLastChar();
        }
    };

    private StringBuffer passwordBuffer = new StringBuffer();

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The filled drawable must be a GradientDrawable, because it is cast below to take the theme
     * colour; any other drawable type throws ClassCastException there.
     */
    private void init(Context context) {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setLongClickable(false);
        setTextIsSelectable(false);
        setCursorVisible(false);
        setBackgroundDrawable(null);

        itemSize = context.getResources().getDimensionPixelSize(R.dimen.ik_pwd_input_item_size);

        filledDrawable = context.getResources().getDrawable(R.drawable.ik_pwd_input_item_filled);
        // Both drawables get their bounds once, at the item size, so onDraw only has to translate
        // the canvas before drawing them.
        filledDrawable.setBounds(0, 0, itemSize, itemSize);
        normalDrawable = context.getResources().getDrawable(R.drawable.ik_pwd_input_item_normal);
        normalDrawable.setBounds(0, 0, itemSize, itemSize);
        int itemTextSize = context.getResources().getDimensionPixelOffset(R.dimen.ik_pwd_input_text_size);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(itemTextSize);
        paint.setColor(Color.rgb(0x35, 0x35, 0x35));
        paint.setTextAlign(Paint.Align.CENTER);

        GradientDrawable gradientDrawable = (GradientDrawable) filledDrawable;
        gradientDrawable.setColor(ThemeUtils.getThemeColor(getContext()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            heightSpecSize = ThemeUtils.dp2px(getContext(), 36f);
        }
        // The width ignores the measure spec and always comes from getContentWidth. The height
        // uses an exact spec, or else 36 dp.
        setMeasuredDimension(getContentWidth(), heightSpecSize);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Field initializers run only after the superclass constructor returns, so a text change
        // during construction sees a null buffer and is ignored.
        if (passwordBuffer == null) {
            return;
        }
        // Example: with length 4 and buffer "12", typing "567" appends only "56". Text that is not
        // all digits is not stored, but it is still cleared below.
        if (passwordBuffer.length() < passwordLength && text.length() > 0 &&
                TextUtils.isDigitsOnly(text)) {
            passwordBuffer.append(text, 0,
                    Math.min(text.length(), passwordLength - passwordBuffer.length()));
            showingLastChar = true;
            notifyPasswordChanged();
        }
        if (text.length() > 0) {
            // Clearing the text calls this method again with empty text, which does nothing, so
            // the EditText itself never keeps the digits.
            setText("");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hideLastCharRunnable);
    }

    private int getContentWidth() {
        // Each slot is the item size plus 12.5 dp on each side. With a 40 px item and 25 px
        // margins, four slots give 360 px.
        return passwordLength * (itemSize + 2 * ThemeUtils.dp2px(getContext(), 12.5f));
    }

    public String getPasswordText() {
        // Until the buffer is full the password reads as empty, so the listener's full flag is
        // true only at full length.
        if (passwordBuffer.length() < passwordLength) {
            return "";
        }
        return passwordBuffer.toString();
    }

    public void setPasswordLength(int passwordLength) {
        this.passwordLength = passwordLength;
        requestLayout();
    }

    public int getPasswordLength() {
        return passwordLength;
    }

    public void setListener(PasswordChangeListener listener) {
        this.listener = listener;
    }

    private void notifyPasswordChanged() {
        if (listener != null) {
            String password = getPasswordText();
            listener.onPasswordChanged(!TextUtils.isEmpty(password), password);
        }
        // The pending hide is removed first, so each change restarts the 500 ms timer.
        removeCallbacks(hideLastCharRunnable);
        if (passwordBuffer.length() > 0 && showingLastChar) {
            postDelayed(hideLastCharRunnable, 500);
        }
    }

    private void hideLastChar() {
        showingLastChar = false;
        postInvalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int length = passwordBuffer.length();
        if (keyCode == KeyEvent.KEYCODE_DEL && length > 0) {
            passwordBuffer.deleteCharAt(length - 1);
            postInvalidate();
            notifyPasswordChanged();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The local itemSize is the slot size, while this.itemSize is the drawable size.
        int itemSize = Math.min(getMeasuredHeight(), getMeasuredWidth() / passwordLength);

        int pad = getMeasuredWidth() / passwordLength - itemSize;
        int heightSpace = (getMeasuredHeight() - this.itemSize) >> 1;

        int bufferSize = passwordBuffer.length();
        canvas.save();
        for (int i = 0; i < passwordLength; i++) {
            // Shift binds more loosely than plus and minus, so this moves by (slot + pad -
            // drawable) / 2. Example: slot 72, pad 18 and drawable 40 move 25, which centres the
            // drawable, and the second translate moves 65, for 90 per slot in total. heightSpace
            // centres the drawable vertically.
            canvas.translate(itemSize + pad - this.itemSize >> 1, heightSpace);
            if (i < bufferSize) {
                if (i == bufferSize - 1 && showingLastChar) {
                    canvas.drawText(passwordBuffer.substring(i), this.itemSize >> 1,
                            this.itemSize, paint);
                } else {
                    filledDrawable.draw(canvas);
                }
            } else {
                normalDrawable.draw(canvas);
            }
            canvas.translate(itemSize + pad + this.itemSize >> 1, -heightSpace);
        }
        canvas.restore();
    }

    public interface PasswordChangeListener {
        void onPasswordChanged(boolean full, String password);
    }
}
