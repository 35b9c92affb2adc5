/*
 * Search screen over the user's followings. It reads type, keyword and a history flag from the
 * launching Intent, and hosts a FollowFragment that shares one FollowListPresenter with the
 * activity. Each search goes to that presenter's first-page load. The keyboard opens shortly after
 * creation. When the screen was launched with type 1, any Signal from EventBus closes it.
 */
package com.quavatro.cyvozo.business.user.follow.ui;

import android.content.Intent;
import android.os.Bundle;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.MainHandler;
import com.quavatro.cyvozo.business.user.follow.presenter.FollowListPresenter;
import com.quavatro.cyvozo.business.user.follow.ui.fragment.FollowFragment;
import com.quavatro.cyvozo.common.util.KeyboardUtils;
import com.quavatro.cyvozo.common.widget.base.BaseSearchActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.mechanism.event.Signal;

import de.greenrobot.event.EventBus;

@ActivityConfig(lightStatusBar = true, fitSystemWindow = true, immersive = true)
public class FollowActivity extends BaseSearchActivity {
    private FollowFragment followFragment;
    /**
     * The same instance is handed to the fragment in createSearchFragment and driven by doSearch,
     * so both work on one presenter.
     */
    private FollowListPresenter followRepository = new FollowListPresenter();
    /**
     * Replaced in onCreate by the keyword extra, which is null when the Intent lacks that extra.
     */
    private String initialKeyword = "";
    private boolean saveSearchHistory;
    private Runnable showTask = new Runnable() {
        @Override
        public void run() {
            FollowActivity.this.initViews();
        }
    };
    private int type;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_follow);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // type and saveSearchHistory must be set before createSearchFragment copies them into the
        // fragment's arguments, which is why the extras are read before super.onCreate.
        Intent intent = getIntent();
        if (intent != null) {
            this.type = intent.getIntExtra("type", 0);
            this.initialKeyword = intent.getStringExtra("keyword");
            this.saveSearchHistory = intent.getBooleanExtra("save_search_history", false);
            super.onCreate(bundle);
            // EventBus throws when the same subscriber is registered twice, hence the check first.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // The keyboard request runs on the main handler 100 ms after creation.
            MainHandler.postDelayed(this.showTask, 100L);
        }
    }

    private void initViews() {
        KeyboardUtils.showKeyboard(this, this.searchEdit);
    }

    @Override
    public CyvoZoBaseFragment createSearchFragment() {
        this.followFragment = new FollowFragment(this.followRepository);
        Bundle bundle = new Bundle();
        bundle.putInt("type", this.type);
        bundle.putBoolean("save_search_history", this.saveSearchHistory);
        this.followFragment.setArguments(bundle);
        return this.followFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen puts the launch keyword back in the
        // search field and replaces whatever was typed.
        this.searchEdit.setText(this.initialKeyword);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public String getHintText() {
        return getResources().getString(R.string.userhome_searchfollow_hint);
    }

    @Override
    public void doSearch() {
        // A search does nothing until createSearchFragment has built the fragment.
        if (this.followFragment != null) {
            FollowListPresenter presenter = this.followRepository;
            if (presenter != null) {
                presenter.loadFirstPage(this.keyword);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * EventBus calls this on the main thread because of the method's name. Any non-null Signal
     * closes the screen, but only when it was opened with type 1.
     */
    public void onEventMainThread(Signal event) {
        if (event != null && this.type == 1) {
            finish();
        }
    }
}
