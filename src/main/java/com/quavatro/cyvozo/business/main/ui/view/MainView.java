/*
 * Main screen that holds four tab fragments (home, discover, messages, mine) in one container and
 * switches among them with show and hide transactions, driven by MainTabHost. Tab clicks arrive in
 * onPositionChanged. RequestOptions events, loadData and onRetry instead call setChecked and then
 * the show method directly, because setChecked reports isanim false, which onPositionChanged
 * ignores. Each show method records the page in the static currentPage, posts a Counter event,
 * creates its fragment lazily or shows the existing one, hides the other three and sends a
 * tab-visit track. A presenter checks the session and streams whether the discover tab is visible.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galleza.common.ui.display.DisplayUtil;
import com.galleza.common.ui.util.ThemeUtils;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.imchat.fragment.MessageFragment;
import com.quavatro.cyvozo.business.main.discover.ui.fragment.DiscoverFragment;
import com.quavatro.cyvozo.business.main.home.ui.fragment.HomeFragment;
import com.quavatro.cyvozo.business.main.presenter.MainSessionPresenter;
import com.quavatro.cyvozo.business.main.ui.listener.SessionExpireListener;
import com.quavatro.cyvozo.business.main.ui.StatusBarAnimController;
import com.quavatro.cyvozo.business.user.account.ui.MineFragment;
import com.quavatro.cyvozo.common.widget.listener.SectionChangeListener;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.event.Counter;
import com.quavatro.cyvozo.mechanism.event.IndexHolder;
import com.quavatro.cyvozo.mechanism.event.RequestOptions;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallTabVisit;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.tracker.Trackers;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;

public class MainView extends CyvoZoBaseView implements SessionExpireListener, MainTabHost.OnHallAgainListener, MainTabHost
    .ClickableCheck, SectionChangeListener {

    /**
     * Static, so every MainView instance shares and overwrites the same value.
     */
    public static int currentPage = 0;//当前选中页面 0 为首页 1为发现页 2为消息页 3为我的页

    private MainTabHost tabHost;
    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private DiscoverFragment discoverFragment;
    private MessageFragment messageFragment;
    private MineFragment mineFragment;
    /**
     * Same tags, in tab order 0 to 3, as those passed to add() in the show methods;
     * removeFragments finds fragments by them, so both places must stay in step.
     */
    private List<String> fragmentTags = Arrays.asList("fragment_hall", "fragment_dis", "fragment_msg", "fragment_my");

    /**
     * Created during field initialization, before any constructor body runs.
     */
    private MainSessionPresenter presenter = new MainSessionPresenter(this);

    public MainView(Context context) {
        super(context);
    }

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        super.initView();
        // The layout must be set before initTabHost can find the tab host by id.
        setContentView(R.layout.main);
        initTabHost();
        loadDiscoverSwitch();
    }

    public void refresh() {
        presenter.checkSession();
    }

    /**
     * First content of the main screen: the home tab.
     */
    public void loadData() {
        // The fragment is shown here directly because setChecked reports isanim false, and
        // onPositionChanged ignores that.
        showHomeFragment();
        tabHost.setChecked(0);
    }

    private void initTabHost() {
        tabHost = (MainTabHost) findViewById(R.id.tab_host);
        tabHost.setBackground(ThemeUtils.createBackground(0xffededed, 0xe6ffffff, 2, true));
        tabHost.setOnCheckedChangeListener(this);
        tabHost.setClickableCheck(this);
        tabHost.setClickHallAgainListener(this);
        // Assumes the view's context is a FragmentActivity; any other context throws
        // ClassCastException here.
        fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
    }

    private void loadDiscoverSwitch() {
        if (presenter != null) {
            // Values are observed on the main thread because they change view visibility; errors
            // go to a DefaultSubscriber with the given label.
            presenter.observeDiscoverSwitch()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(isShowDiscover -> {
                    updateDiscoverTab(isShowDiscover);
                })
                .subscribe(new DefaultSubscriber("首页发现页tab开关 error"));
        }
    }

    private void updateDiscoverTab(boolean isShowDiscover) {
        AppLogger.log("是否展示发现tab：" + isShowDiscover);
        if(tabHost!=null) {
            tabHost.setTabVisible(R.id.main_tab_btn_discover, isShowDiscover);
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Posts index 0 on pause and index 1 on resume for IndexHolder subscribers.
        IndexHolder indexHolder = new IndexHolder();
        indexHolder.index = 0;
        EventBus.getDefault().post(indexHolder);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        AppLogger.log(" MainView onresume--> currentpage = " + currentPage);
        IndexHolder indexHolder = new IndexHolder();
        indexHolder.index = 1;
        EventBus.getDefault().post(indexHolder);
        // Redraws the unread badge each time the activity resumes.
        tabHost.refresh();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Fetched again in case initTabHost has not set it yet.
        if (fragmentManager == null) {
            fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        }
        // Looks fragments up by tag, so it also removes ones the manager holds under these tags.
        removeFragments();
        showHomeFragment();
        tabHost.setChecked(0);

    }

    private void removeFragments() {
        for (String tag : fragmentTags) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                // commitAllowingStateLoss lets this run after the activity state is saved, at the
                // cost of the change being lost if that saved state is restored.
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Listeners are dropped before super, so no event or tab callback reaches this view after
        // it detaches.
        unregisterEventBus();
        StatusBarAnimController.getInstance().stopAnimations();
        super.onDetachedFromWindow();
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Clearing these removes the tab host's references back to this view.
        if (tabHost != null) {
            tabHost.setOnCheckedChangeListener(null);
            tabHost.setClickableCheck(null);
            tabHost.setClickHallAgainListener(null);
        }
    }


    @Override
    public void onPositionChanged(int index, boolean isanim) {
        // Only taps (isanim true) switch fragments here; callers of setChecked show the fragment
        // themselves.
        if (!isanim) {
            return;
        }
        switch (index) {
            case 0:
                showHomeFragment();
                setStatusBarLight(getContext(), true);
                break;
            case 1:
                showDiscoverFragment();
                setStatusBarLight(getContext(), true);
                break;
            case 2:
                showMessageFragment();
                setStatusBarLight(getContext(), true);
                break;
            case 3:
                showMineFragment();
                // The mine tab uses a non-light status bar; the other three use a light one.
                setStatusBarLight(getContext(), false);
                break;
        }
    }

    private void setStatusBarLight(Context context, boolean isLight) {
        // Status bar style needs an Activity context; with any other context this does nothing.
        if (context instanceof Activity) {
            DisplayUtil.setLightStatusBar((Activity) context, isLight);
        }
    }

    @Override
    public void onSessionExpired() {
        // Shows the notice first, clears the stored login state, then opens login with a reason
        // string.
        ToastUtils.show(ContextUtils.getString(R.string.login_session_timeout));
        UserManager.getInstance().clearLoginState();
        ServiceCenter.get(LoginCallback.class).loginWithAccount(getContext(), "SESSION_EXPIRE");
    }


    /**
     * 显示首页界面
     */
    private void showHomeFragment() {
        try {
            AppLogger.log("showHomeFragment mHomeFragment--> " + homeFragment +
                "    currentPage= " + MainView.currentPage + " isvisible" + (homeFragment != null ? homeFragment
                .isVisible() : "null"));
            // The page is recorded and the Counter posted before any transaction, so subscribers
            // see the new page even if the fragment work below throws.
            MainView.currentPage = 0;
            EventBus.getDefault().post(new Counter(MainView.currentPage));
            // The first visit adds the fragment under its tag. Later visits refresh it if it is
            // visible, or show it and call onResume by hand, because show and hide transactions do
            // not run the fragment's resume and pause callbacks.
            if (homeFragment == null) {
                homeFragment = HomeFragment.newInstance();
                fragmentManager.beginTransaction().add(R.id.fragment_container, homeFragment, "fragment_hall")
                    .commitAllowingStateLoss();
                hideFragment(mineFragment);
                hideFragment(messageFragment);
                hideFragment(discoverFragment);
            } else {
                if (homeFragment.isVisible()) {
                    // Tapping home again while it is visible reloads its content instead of
                    // showing it again.
                    homeFragment.refresh();
                } else {
                    fragmentManager.beginTransaction().show(homeFragment).commitAllowingStateLoss();
                    homeFragment.onResume();
                    hideFragment(mineFragment);
                    hideFragment(messageFragment);
                    hideFragment(discoverFragment);
                }
            }

            TrackHallTabVisit trackHallTabVisit = new TrackHallTabVisit();
            trackHallTabVisit.tab_key = "home";
            Trackers.getInstance().sendTrackData(trackHallTabVisit);
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so a failed switch does not reach the caller.
            e.printStackTrace();
        }
    }

    private void showMineFragment() {
        try {
            AppLogger.log("showMyFragment mMineFragment--> " + mineFragment +
                "    currentPage= " + MainView.currentPage + " isvisible" + (mineFragment != null ? mineFragment
                .isVisible() : "null"));
            MainView.currentPage = 3;
            EventBus.getDefault().post(new Counter(MainView.currentPage));
            if (mineFragment == null) {
                mineFragment = new MineFragment();
                fragmentManager.beginTransaction().add(R.id.fragment_container, mineFragment, "fragment_my")
                    .commitAllowingStateLoss();
                hideFragment(homeFragment);
                hideFragment(messageFragment);
                hideFragment(discoverFragment);
            } else {
                // Unlike home, a mine fragment that is already visible is left as it is.
                if (!mineFragment.isVisible()) {
                    fragmentManager.beginTransaction().show(mineFragment).commitAllowingStateLoss();
                    mineFragment.onResume();
                    hideFragment(homeFragment);
                    hideFragment(messageFragment);
                    hideFragment(discoverFragment);
                }
            }

            TrackHallTabVisit trackHallTabVisit = new TrackHallTabVisit();
            trackHallTabVisit.tab_key = "uc";
            Trackers.getInstance().sendTrackData(trackHallTabVisit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMessageFragment() {
        try {
            MainView.currentPage = 2;
            EventBus.getDefault().post(new Counter(MainView.currentPage));
            if (messageFragment == null) {
                messageFragment = new MessageFragment();
                fragmentManager.beginTransaction().add(R.id.fragment_container, messageFragment, "fragment_msg")
                    .commitAllowingStateLoss();
                hideFragment(homeFragment);
                hideFragment(mineFragment);
                hideFragment(discoverFragment);
            } else {
                if (messageFragment.isVisible()) {
                    Log.e("MessageFragment", "mMsgFragment is visible");
                } else {
                    fragmentManager.beginTransaction().show(messageFragment).commitAllowingStateLoss();
                    hideFragment(homeFragment);
                    hideFragment(mineFragment);
                    hideFragment(discoverFragment);
                }

            }

            TrackHallTabVisit trackHallTabVisit = new TrackHallTabVisit();
            trackHallTabVisit.tab_key = "xiaoxi";
            Trackers.getInstance().sendTrackData(trackHallTabVisit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDiscoverFragment() {
        try {
            MainView.currentPage = 1;
            EventBus.getDefault().post(new Counter(MainView.currentPage));
            if (discoverFragment == null) {
                discoverFragment = new DiscoverFragment();
                fragmentManager.beginTransaction().add(R.id.fragment_container, discoverFragment, "fragment_dis")
                    .commitAllowingStateLoss();
                hideFragment(homeFragment);
                hideFragment(mineFragment);
                hideFragment(messageFragment);
            } else {
                if (discoverFragment.isVisible()) {
                    Log.e("DiscoverFragment", "DiscoverFragment is visible");
                } else {
                    fragmentManager.beginTransaction().show(discoverFragment).commitAllowingStateLoss();
                    discoverFragment.onResume();
                    hideFragment(homeFragment);
                    hideFragment(mineFragment);
                    hideFragment(messageFragment);
                }
            }
            TrackHallTabVisit trackHallTabVisit = new TrackHallTabVisit();
            trackHallTabVisit.tab_key = "find";
            Trackers.getInstance().sendTrackData(trackHallTabVisit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls onPause by hand only when the fragment was visible, matching the manual onResume in
     * the show methods, then commits a hide; a null fragment or an unset manager is skipped.
     */
    private void hideFragment(Fragment fragment) {
        if (fragment == null || fragmentManager == null) {
            return;
        }
        if (fragment.isVisible()) {
            fragment.onPause();
        }
        fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach and pairs with the unregister in onDetachedFromWindow; the
        // isRegistered check prevents a double registration.
        registerEventBus();
    }


    /**
     * Lets other code switch tabs over EventBus: codes 0 to 3 check that tab and show the matching
     * fragment, and any other code is ignored.
     */
    public void onEventMainThread(RequestOptions options) {
        if (options == null) {
            return;
        }

        switch (options.code) {
            case 0: {
                tabHost.setChecked(0);
                showHomeFragment();
            }
            break;

            case 1: {
                tabHost.setChecked(1);
                showDiscoverFragment();
            }
            break;

            case 2:
                tabHost.setChecked(2);
                showMessageFragment();

                break;
            case 3: {
                tabHost.setChecked(3);
                showMineFragment();
            }
            break;
        }
    }

    @Override
    public void onHallAgain() {
        // Called by MainTabHost when home is tapped again; it scrolls only if the home fragment
        // exists and is visible.
        if (homeFragment != null && homeFragment.isVisible()) {
            homeFragment.scrollCurrentToTop();
        }
    }

    @Override
    public boolean isTabClickable() {
        // Always true, so this check never blocks a tab click.
        return true;
    }
}
