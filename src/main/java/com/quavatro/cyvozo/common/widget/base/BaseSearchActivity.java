/*
 * Base screen for search: a search box with clear, search, back and cancel controls above an
 * optional fragment from createSearchFragment. onCreate sets the content view, looks up views,
 * runs initData and binds listeners in that order, then registers for EventBus events. Typing, the
 * search key, the search button and incoming SearchTerm events all go through scheduleSearch. It
 * collapses bursts into one doSearch call 500 ms after the last request, and doSearch reads the
 * trimmed keyword field. Subclasses supply the hint and doSearch and may override the layout,
 * initData, onSearchSubmitted and the fragment.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.search.event.SearchSubmitEvent;
import com.quavatro.cyvozo.business.user.search.holder.SearchTerm;
import com.quavatro.cyvozo.common.util.KeyboardUtils;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.mechanism.helper.ActivityHelper;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import de.greenrobot.event.EventBus;

public abstract class BaseSearchActivity extends CyvoZoBaseActivity implements TextWatcher,
        View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener {

    protected View searchHead;
    protected EditText searchEdit;

    protected TextView cancelButton;
    protected ImageView backButton;
    protected ImageView clearButton;
    protected TextView searchButton;

    /**
     * Holds at most one pending search, since scheduleSearch clears it before each post.
     */
    protected Handler searchHandler = new Handler();

    protected String keyword;
    /**
     * Value of the launching intent's "from" extra; null when the extra or the intent is absent.
     */
    protected String fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because initViews looks up ids that any replacement layout must also
        // provide.
        initContentView();
        initViews();
        initData();
        bindListeners();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void initContentView() {
        setContentView(R.layout.activity_search);
    }

    private void initViews() {
        searchHead = findViewById(com.wellara.chorus.R.id.ly_search_head);
        searchHead.setFocusable(true);
        searchHead.setFocusableInTouchMode(true);
        // The header takes the initial focus, so the edit text is not focused when the screen
        // opens.
        searchHead.requestFocus();
        searchEdit = (EditText) findViewById(com.wellara.chorus.R.id.edit);
        searchEdit.setHint(getHintText());
        searchButton = (TextView) findViewById(R.id.btn_search);
        clearButton = (ImageView) findViewById(com.wellara.chorus.R.id.btn_del);
        clearButton.setVisibility(View.GONE);
        backButton = (ImageView) findViewById(com.wellara.chorus.R.id.back);
        cancelButton = (TextView) findViewById(com.quavatro.cyvozo.common.R.id.btn_cancel);
        Intent intent = getIntent();
        if (intent != null) {
            fromSource=intent.getStringExtra("from");
        }
        CyvoZoBaseFragment fragment = createSearchFragment();
        if (fragment != null) {
           // Added only when a subclass returns a fragment; commitAllowingStateLoss does not throw
           // if state was already saved.
           getSupportFragmentManager().beginTransaction().add(R.id.search_container, fragment).commitAllowingStateLoss();
        }


    }

    protected void bindListeners() {
        searchEdit.addTextChangedListener(this);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setOnKeyListener(this);
        searchButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * 搜索框提示文字
     */
    public abstract String getHintText();

    /**
     * 执行开始搜索动作
     */
    public abstract void doSearch();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // keyword is re-read and trimmed from the edit text on every change, and a search is
        // scheduled even when it is empty.
        if ((keyword = searchEdit.getText().toString().trim()) != null) {
            scheduleSearch();														// 触发搜索
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (StringUtils.isEmpty(s.toString())) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideSoftInput(this);
            scheduleSearch();
            // Runs at once, while doSearch itself still waits out the 500 ms delay.
            onSearchSubmitted();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == 66) {
            // The key is consumed on both down and up, but the search runs only on up, so one
            // press searches once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                hideSoftInput(this);
                scheduleSearch();
                onSearchSubmitted();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.wellara.chorus.R.id.back:
            case com.quavatro.cyvozo.common.R.id.btn_cancel:
                if(null != searchEdit) {
                    searchEdit.clearFocus();
                }
                hideSoftInput(this);
                finish();
                break;
            case com.wellara.chorus.R.id.btn_del:
                // Emptying the text fires onTextChanged, which schedules a search with an empty
                // keyword.
                searchEdit.setText("");
                v.setVisibility(View.GONE);
                showSoftInput(this, searchEdit);
                break;
            case R.id.btn_search:
                scheduleSearch();
                break;
            default:
                break;
        }
    }

    protected void initData() {

    }

    protected void onSearchSubmitted() {

    }

    public void scheduleSearch() {
        // Dropping pending posts first is the debounce: keystrokes 200 ms apart followed by a
        // pause run doSearch once, 500 ms after the last key.
        searchHandler.removeCallbacksAndMessages(null);
        searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doSearch();
            }
        }, 500);
    }


    @Override
    protected void onDestroy() {
        // Listeners are detached and pending posts dropped so doSearch cannot run after the
        // activity is gone.
        if(null != searchEdit) {
            searchEdit.clearFocus();
            searchEdit.removeTextChangedListener(this);
            searchEdit.setOnEditorActionListener(null);
            searchEdit.setOnKeyListener(null);
            searchEdit.setOnFocusChangeListener(null);
        }
        if (searchHandler != null) {
            searchHandler.removeCallbacksAndMessages(null);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ActivityHelper.release(this);
        super.onDestroy();

        DMGT.startIfNotAlive(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a press outside the search header hides the keyboard, and the event is still
        // dispatched normally either way.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && isTouchOutside(searchHead, event)) {
            KeyboardUtils.hideKeyboard(this, searchEdit.getWindowToken());
            searchEdit.clearFocus();
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isTouchOutside(View v, MotionEvent event) {
        boolean isInsideX;
        boolean isInsideY;

        if (null != v) {
            int[] l = {0, 0};
            // Window coordinates are compared with the event's x and y using exclusive bounds, so
            // a header with top 50 and height 100 counts y 150 as outside.
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            isInsideX = event.getX() > left && event.getX() < right;
            isInsideY = event.getY() > top && event.getY() < bottom;
            return !isInsideX || !isInsideY;
        } else {
            // With no header, no touch counts as outside and the keyboard is left alone.
            return false;
        }
    }


    public void onEventMainThread(SearchTerm t) {
        // Empty keywords are ignored, and setting the text triggers onTextChanged and therefore a
        // scheduled search.
        if (TextUtils.isEmpty(t.keyword))
            return;
        if(null != searchEdit) {
            searchEdit.setText(t.keyword);
        }
    }


    public void onEventMainThread(SearchSubmitEvent t) {
        // Lets another component submit the search as if the search key were pressed, without
        // scheduling a new search.
        onSearchSubmitted();
    }

    public CyvoZoBaseFragment createSearchFragment(){
        return  null;
    }

}
