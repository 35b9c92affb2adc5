/*
 * Search header view with an input box, a clear icon and a search button; it supplies
 * find_friend_head as its layout id and wires the child views in initViews. Typing toggles the
 * clear icon. The search button, the keyboard search action and the Enter key all funnel into
 * search, which trims the text and rejects blanks with a toast. It then calls the registered
 * OnSearchListener or, when none is set, opens keyword search through DMGT. The host context must
 * be an Activity, since the keyboard hiding casts it.
 */
package com.quavatro.cyvozo.business.user.search.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.util.KeyboardUtils;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.InkeEditText;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class FindFriendHeadView extends CustomBaseViewLinear implements
        TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, View.OnKeyListener {

    private InkeEditText editText;
    private ImageView clearButton;
    private Button searchButton;
    /**
     * Optional; when it is null, search falls back to DMGT routing.
     */
    private FindFriendHeadView.OnSearchListener searchListener;

    /**
     * Receives the trimmed, non-blank keyword; SearchFriendHeadView reuses this interface as well.
     */
    public interface OnSearchListener {
        void onSearch(String text);
    }

    public FindFriendHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        editText = (InkeEditText) findViewById(R.id.edit);
        editText.addTextChangedListener(this);
        // Makes the keyboard offer a search action, which arrives in onEditorAction as
        // IME_ACTION_SEARCH.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(this);
        editText.setOnKeyListener(this);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // Keeps the keyboard closed at start, passing a null token; the cast requires an Activity
        // context.
        KeyboardUtils.hideKeyboard((Activity) getContext(), (IBinder) null);

        searchButton = (Button) findViewById(com.quavatro.cyvozo.R.id.btn_search);
        searchButton.setOnClickListener(this);

        clearButton = (ImageView) findViewById(R.id.btn_del);
        // Stays hidden until afterTextChanged sees text.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
    }


    public void setText(String text) {
        editText.setText(text);
    }

    @Override
    protected int getLayoutId() {
        return com.quavatro.cyvozo.R.layout.find_friend_head;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_del) {
            // Clearing also fires afterTextChanged, which hides the icon; reopening the keyboard
            // lets the user retype at once.
            editText.setText("");
            v.setVisibility(View.GONE);
            showKeyboard(context, editText);
        } else if (id == com.quavatro.cyvozo.R.id.btn_search) {
            search();
            // search already hid the keyboard for the focused view; this hides it again using this
            // view's window token.
            hideKeyboard((Activity) context, getWindowToken());
        }
    }

    private void search() {
        hideKeyboardForFocus((Activity) getContext());
        if (searchListener != null) {
            // Trimming makes input of only spaces count as empty, so it gets the toast.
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
            // With no listener, the view opens keyword search on its own.
            DMGT.searchByKeyword(getContext(), text);
        }
    }

    public void setOnSearchListener(FindFriendHeadView.OnSearchListener listener) {
        this.searchListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the clear icon whenever the field holds text, including text set through setText.
        if (StringUtils.isEmpty(s.toString())) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            // Other editor actions return false so their default handling still runs.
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
                // Enter sends both a down and an up event here; acting only on ACTION_UP gives one
                // search per press.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    search();
                }
                // Enter is consumed here so the editor action does not run the search again.
                return true;
        }
        return false;
    }

}
