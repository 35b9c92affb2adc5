/*
 * Search header variant that supplies search_friend_head as its layout. Beyond the basic header it
 * adds callbacks for each text change, for taps on the input and for the clear icon. The search
 * flow matches FindFriendHeadView: the search label, the keyboard search action and Enter call
 * search, which trims the text and rejects blanks with a toast. It then calls the OnSearchListener
 * or falls back to DMGT routing. Every listener is optional and checked for null before use, and
 * the host context must be an Activity because search casts it.
 */
package com.quavatro.cyvozo.business.user.search.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.util.KeyboardUtils;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class SearchFriendHeadView extends CustomBaseViewRelative implements
        TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, View.OnKeyListener {

    /**
     * Protected so subclasses can reach the field; getEditText also exposes it to outside callers.
     */
    protected EditText editText;
    private ImageView clearButton;
    private TextView searchButton;
    /**
     * Uses the listener type declared by FindFriendHeadView, so one implementation can serve both
     * headers.
     */
    private FindFriendHeadView.OnSearchListener searchListener;
    /**
     * Called after each text change with the trimmed text, and skipped when that text is blank.
     */
    private OnEachWordListener eachWordListener;
    private OnFocusChangeListener focusListener;
    private OnDeleteClickListener deleteListener;

    public SearchFriendHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        editText = (EditText) findViewById(R.id.edit);
        editText.addTextChangedListener(this);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(this);
        editText.setOnKeyListener(this);
        // Routes taps on the input into onClick, where the R.id.edit branch restores focus and the
        // keyboard.
        editText.setOnClickListener(this);

        searchButton = (TextView) findViewById(com.quavatro.cyvozo.R.id.btn_search);
        searchButton.setOnClickListener(this);

        clearButton = (ImageView) findViewById(R.id.btn_del);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
    }


    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * 搜索框占位提示
     */
    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    protected int getLayoutId() {
        return com.quavatro.cyvozo.R.layout.search_friend_head;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_del) {
            // Clearing fires afterTextChanged with empty text, so eachWordListener stays silent;
            // deleteListener below is the only notice of the clear.
            editText.setText("");
            v.setVisibility(View.GONE);
            showKeyboard(getContext(), editText);
            if (deleteListener != null) {
                deleteListener.onDeleteClick();
            }
        } else if (id == com.quavatro.cyvozo.R.id.btn_search) {
            // Unlike FindFriendHeadView, no second keyboard hide follows, because search already
            // hides it for the focused view.
            search();
        } else if (id == R.id.edit) {
            // Focus is requested first so that the keyboard opens for this field; focusListener is
            // told afterwards.
            editText.requestFocus();
            KeyboardUtils.showKeyboard(getContext(), editText);
            if (focusListener != null) {
                focusListener.onFocus();
            }
        }
    }

    private void search() {
        hideKeyboardForFocus((Activity) getContext());
        if (searchListener != null) {
            // Trimmed so that input of only spaces counts as empty.
            String text = editText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.show(ContextUtils.getString(com.quavatro.cyvozo.R.string.global_input_keyword));
                return;
            }
            searchListener.onSearch(text);
        } else {
            String text = editText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.show(ContextUtils.getString(com.quavatro.cyvozo.R.string.global_input_keyword));
                return;
            }
            // Without a listener, the view opens keyword search itself through DMGT.
            DMGT.searchByKeyword(getContext(), text);
        }
    }

    public void setOnSearchListener(FindFriendHeadView.OnSearchListener listener) {
        this.searchListener = listener;
    }

    public void setEachWordSearchListener(OnEachWordListener listener) {
        this.eachWordListener = listener;
    }

    /**
     * Registers the tap-on-input callback, which fires from onClick and not from focus changes.
     */
    public void setOnFoucsChangeListener(OnFocusChangeListener listener) {
        this.focusListener = listener;
    }

    public void setOnSearchDeleteButtonClick(OnDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the clear icon whenever text is present, then reports the change below.
        if (StringUtils.isEmpty(s.toString())) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
        if (eachWordListener != null) {
            // Reads the field rather than s, then trims it; e.g. typing a space after "ab" reports
            // "ab" again.
            String text = editText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            eachWordListener.onWordChanged(text);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            // Other editor actions return false so their default handling still applies.
            case EditorInfo.IME_ACTION_SEARCH:
                search();
                return true;
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case 66:
                // Enter sends both a down and an up event here; only ACTION_UP searches, giving
                // one search per press.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    search();
                }
                // Enter is consumed here so the editor action does not run the search again.
                return true;
        }
        return false;
    }


    /**
     * Gets the trimmed, non-blank text after every edit, including edits made through setText.
     */
    public interface OnEachWordListener {
        void onWordChanged(String text);
    }

    /**
     * Notified when the input is tapped, after focus is requested and the keyboard is shown.
     */
    public interface OnFocusChangeListener {
        void onFocus();
    }

    /**
     * Notified after the clear icon empties the input and reopens the keyboard.
     */
    public interface OnDeleteClickListener {
        void onDeleteClick();
    }
}
