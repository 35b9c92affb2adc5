/*
 * Builds a padded horizontal row that holds one single-line EditText and serves as that field's
 * own TextWatcher. Each edit reaches the registered OnTextChangedListener as trimmed text; only
 * afterTextChanged does any work.
 */
package com.wellara.chorus.ktv.login.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.wellara.chorus.R;

/**
 * The search box of the country chooser: every change of its text is reported (trimmed) to the
 * listener.
 */
public class ChooseCountryAutoComCell extends LinearLayout implements TextWatcher {
    public final EditText input;
    private OnTextChangedListener listener;

    public ChooseCountryAutoComCell(Context context) {
        this(context, null);
    }

    public ChooseCountryAutoComCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp in pixels for this screen, with half of it as vertical padding: at density 2 that
        // is 24px left and right and 12px top and bottom.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(pad, pad / 2, pad, pad / 2);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setHint(R.string.chorus_country_search_hint);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Registering this cell as the watcher is what makes afterTextChanged run on each edit;
        // without it the listener would hear nothing.
        input.addTextChangedListener(this);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With no listener set, edits are dropped. A null Editable is reported as the empty
        // string, and trimming turns "  ab " into "ab".
        if (listener != null) {
            listener.onSearchTextChanged(s == null ? "" : s.toString().trim());
        }
    }

    public interface OnTextChangedListener {
        void onSearchTextChanged(String searchText);
    }
}
