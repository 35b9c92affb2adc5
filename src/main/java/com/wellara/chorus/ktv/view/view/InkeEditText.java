/*
 * Text field that can show a clear icon at its right edge and empties its text when that icon is
 * tapped. The icon shows only while showClear is on, the field has focus and the text is not
 * empty. The text watcher and focus changes draw it through refreshClearIcon or remove it through
 * hideClearIcon, and setEnabled ties the clear feature to the enabled state.
 */
package com.wellara.chorus.ktv.view.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.wellara.chorus.R;

public class InkeEditText extends EditText {

    /**
     * Loaded once from application resources; stays null, and no watcher is added, when the view
     * is built in the layout editor.
     */
    private Drawable clearIcon;

    private ClearTextWatcher clearWatcher;

    private boolean showClear = false;

    public InkeEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (isInEditMode()) {
            return;
        }
        clearIcon = context.getApplicationContext().getResources().getDrawable(R.drawable.icon_cancel);

        clearWatcher = new ClearTextWatcher();
        addTextChangedListener(clearWatcher);

    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {

        return super.setFrame(l, t, r, b);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Gaining focus draws the icon for the current text and losing focus removes it, but only
        // while the feature is on.
        if (focused) {
            if (showClear) {
                refreshClearIcon();
            }
        } else {
            if (showClear) {
                hideClearIcon();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Index 2 of getCompoundDrawables is the right drawable; comparing it with clearIcon makes
        // sure the icon is really shown before a tap can clear the text.
        if (showClear && e.getAction() == MotionEvent.ACTION_UP
                && getCompoundDrawables()[2] == clearIcon) {
            int x = (int) e.getX();
            // A tap clears the text when its x falls within the icon's intrinsic width left of the
            // right padding. For example, width 600, padding 20 and icon 40 clear from x 540 up.
            // The check applies only while the icon is drawn at that moment.
            if (x >= getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                setText("");
            }
        }
        // The event still reaches the superclass, so the tap also moves the cursor and focus as
        // usual.
        return super.onTouchEvent(e);
    }


    /**
     * Only stores the flag; the icon changes on the next text or focus change.
     */
    public void setShowClear(boolean showClear) {
        this.showClear = showClear;
    }

    protected final void refreshClearIcon() {
        // Setting or clearing the right drawable also sets the left, top and bottom drawables to
        // null, removing any others.
        if (getText().toString().length() > 0) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    public void setMaxLength(int length) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }


    protected final void hideClearIcon() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }


    private final class ClearTextWatcher implements TextWatcher {


        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Draws the icon on each change whatever the focus; afterTextChanged then hides it if
            // the field is unfocused, so an unfocused field ends without the icon.
            if (showClear) {
                refreshClearIcon();
            }
        }

        @Override
        public final void afterTextChanged(Editable s) {
            if (showClear) {
                if (hasFocus()) {
                    refreshClearIcon();
                } else {
                    hideClearIcon();
                }
            }
        }


    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling turns the clear feature on and disabling turns it off, overriding any earlier
        // setShowClear call.
        setShowClear(enabled);
        super.setEnabled(enabled);
    }
}
