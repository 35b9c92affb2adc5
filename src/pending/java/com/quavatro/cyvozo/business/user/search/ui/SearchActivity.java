/*
 * Search screen that switches between a default search fragment and a tabbed results fragment as
 * the keyword changes. onCreate reads the launch extras and picks the keyboard behaviour, onResume
 * settles input focus after a delay, and showContent picks a fragment from keyword and from. The
 * needReplace flag, shared across showContent calls, gives the tab fragment fresh arguments only
 * when it is first shown or comes back after the default fragment; otherwise it is updated in
 * place. Submitted keywords are saved to search history.
 */
package com.quavatro.cyvozo.business.user.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.search.model.manager.SearchDataManager;
import com.quavatro.cyvozo.business.user.search.ui.fragment.SearchFragment;
import com.quavatro.cyvozo.business.user.search.ui.fragment.SearchTabFragment;
import com.quavatro.cyvozo.common.util.KeyboardUtil;
import com.quavatro.cyvozo.common.util.StringUtil;
import com.quavatro.cyvozo.common.widget.base.BaseSearchActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;

@ActivityConfig(fullScreen = true, immersive = true, slideBack = true)
public class SearchActivity extends BaseSearchActivity {

    private SearchFragment searchFragment;

    private SearchTabFragment searchTabFragment;
    /**
     * True when the next tab fragment display must reset its arguments and replace the current
     * fragment; it starts true so the first display does this.
     */
    private boolean needReplace = true;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The opening animation is set before super.onCreate; the matching closing animation is
        // set in finish.
        overridePendingTransition(R.anim.activity_open_fast, R.anim.empyt_anim);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("IS_FROM_HALL")) {
            this.isFromHall = intent.getBooleanExtra("IS_FROM_HALL", false);
        }
        if (intent != null) {
            this.from = intent.getStringExtra("from");
        }
        // Soft input mode is set before super.onCreate. Opened from the hall, the keyboard stays
        // hidden; otherwise the window pans and the keyboard is shown.
        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(this.isFromHall ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        super.onCreate(savedInstanceState);
        if (!this.isFromHall) {
            KeyboardUtil.showKeyboard(this, this.searchInput);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs 500 ms after resume. If the screen was not opened from the hall, the input gets
        // focus, and if it has text the cursor moves to its end, so text abc puts it at 3. If it
        // was opened from the hall, focus is cleared.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!SearchActivity.this.isFromHall) {
                    SearchActivity.this.searchInput.requestFocus();
                    if (!TextUtils.isEmpty(SearchActivity.this.searchInput.getText().toString())) {
                        SearchActivity.this.searchInput.setSelection(SearchActivity.this.searchInput.getText().toString().length());
                        return;
                    }
                    return;
                }
                SearchActivity.this.searchInput.clearFocus();
            }
        }, 500L);
    }

    @Override
    public CyvoZoBaseFragment createContentFragment() {
        if (this.searchFragment == null) {
            this.searchFragment = new SearchFragment();
        }
        return this.searchFragment;
    }

    @Override
    public void showContent() {
        CyvoZoBaseFragment fragment = null;
        // A non-empty keyword, or from set to dynamic_at_friend even with no keyword, picks the
        // tab fragment, which is created once and reused. Otherwise the default fragment is chosen
        // and needReplace is set, so the next tab display resets.
        if (!StringUtil.isEmpty(this.keyword) || "dynamic_at_friend".equals(this.from)) {
            if (this.searchTabFragment == null) {
                this.searchTabFragment = SearchTabFragment.newInstance(this.from, this.keyword);
            }
            fragment = this.searchTabFragment;
        } else {
            fragment = createContentFragment();
            this.needReplace = true;
        }
        // After the tab fragment has been shown once, a new keyword only updates it in place. For
        // example, searching a shows the tab fragment and clears needReplace, and searching ab
        // then calls updateSearch.
        if (!this.needReplace) {
            if (fragment instanceof SearchTabFragment) {
                this.searchTabFragment.updateSearch(this.from, this.keyword);
                return;
            }
            return;
        }
        // On a replace, the tab fragment goes back to page 0 and gets from, keyword and reset_tab
        // 1 as arguments before it is shown.
        if (fragment != null && (fragment instanceof SearchTabFragment)) {
            SearchTabFragment searchTabFragment = (SearchTabFragment) fragment;
            searchTabFragment.setSelectedPage(0);
            Bundle args = new Bundle();
            args.putString("from", this.from);
            args.putString("keyword", this.keyword);
            args.putString("reset_tab", "1");
            searchTabFragment.setArguments(args);
            this.needReplace = false;
        }
        showFragment(fragment);
    }

    @Override
    protected void onSearchSubmitted() {
        super.onSearchSubmitted();
        // The keyword is saved only after the base class has handled the submit.
        SearchDataManager.getInstance().saveHistory(this.keyword);
    }

    @Override
    public String getHintText() {
        return getResources().getString(R.string.userhome_searchfriend_hint);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.empyt_anim, R.anim.activity_close_fast);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed focus runnable so it cannot touch the input after destroy.
        handler.removeCallbacksAndMessages(null);
        if (this.searchFragment != null) {
            this.searchFragment = null;
        }
        if (this.searchTabFragment != null) {
            this.searchTabFragment = null;
        }
        super.onDestroy();
    }
}
