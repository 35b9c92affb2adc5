/*
 * An EditText that can show a clear icon in its right compound-drawable slot and empties the text
 * when that icon is tapped. showClear gates everything: focus changes and the text watcher show
 * the icon only while focused with non-empty text and hide it otherwise, and touch handling checks
 * the tap zone only when showClear is set. setEnabled ties showClear to the enabled state.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quavatro.cyvozo.R;

public class InkeEditText extends EditText {

    /**
     * Starts false, so no icon appears until setShowClear or setEnabled turns it on.
     */
    private boolean showClear = false;
    private Drawable clearIcon;

    public InkeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the constructor stops here, leaving clearIcon and the watcher
        // unset.
        if (isInEditMode()) return;
        clearIcon = context.getApplicationContext().getResources().getDrawable(R.drawable.icon_cancel);
        textWatcher = new ClearTextWatcher();
        addTextChangedListener(textWatcher);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        return super.setFrame(l, t, r, b);
    }

    /**
     * Gaining focus re-checks the text; losing it hides the icon.
     */
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            if (showClear) {
                updateClearIcon();
            }
        } else {
            if (showClear) {
                hideClearIcon();
            }
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (showClear == false) {
            // 没有clear按钮，使用默认的touch处理
            return super.onTouchEvent(event);
        }
        int eventX = (int) event.getX();
        int iconWidth = clearIcon.getIntrinsicWidth();
        int padding = getPaddingRight();
        int width = getWidth();
        // The tap zone is an icon-wide strip just inside the right padding. For example, width
        // 600, padding 20 and icon 40 clear on x >= 540. Lifting a touch in that strip clears the
        // text only while the icon is shown, and the event still reaches the default handling.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && eventX >= (width - padding - iconWidth)) {
            // 清除文本
            setText("");
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only sets the flag; the icon changes at the next focus or text change.
     */
    public void setShowClear(boolean show) {
        showClear = show;
    }

    private ClearTextWatcher textWatcher;

    protected void updateClearIcon() {
        // Both branches set all four compound drawables, so any other drawables on this field are
        // cleared as well.
        if (getText().toString().length() > 0) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        }
        else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    protected void hideClearIcon() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private class ClearTextWatcher implements TextWatcher {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (showClear) {
                updateClearIcon();
            }
        }

        /**
         * onTextChanged may have just shown the icon; this step hides it again when the field is
         * unfocused, for example after setText from code.
         */
        public void afterTextChanged(Editable s) {
            if (showClear) {
                if (hasFocus()) {
                    updateClearIcon();
                } else {
                    hideClearIcon();
                }
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling turns the clear button on and disabling turns it off.
        setShowClear(enabled);
        super.setEnabled(enabled);
    }

    /**
     * @param maxLength EditText允许输入的最大字符数
     */
    public void setMaxLength(int maxLength) {
        // Replaces any existing filters; with maxLength 10, input beyond 10 characters is cut off.
        this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}
