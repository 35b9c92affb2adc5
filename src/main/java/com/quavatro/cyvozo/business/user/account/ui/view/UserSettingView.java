/*
 * Implements a settings screen. When onViewHidden runs, it inflates the settings layout, wires
 * each row to this view's onClick, shows the app version and cache size, and starts a followings
 * request. onClick dispatches by view id to page navigation, cache clearing, the logout sequence,
 * network diagnosis or the app-store page. The followings request feeds followCallback, which
 * appends deduplicated users to followers, and its subscription is cancelled when the view
 * detaches from the window.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galleza.app.update.AppUpdateManager;
import com.cyvozo.gift.spine.model.download.SpineResourceCleaner;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.appconfig.AppConfigManager;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.android.AppUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanListModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.event.Level;
import com.quavatro.cyvozo.mechanism.network.H5Url;
import com.quavatro.cyvozo.mechanism.network.HtmlUrl;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.LoginUserInfoBean;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.diagnose.api.NetworkDiagnoseConfig;
import com.quavatro.cyvozo.network.diagnose.launch.DiagnoseLauncher;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import de.greenrobot.event.EventBus;
import rx.Subscription;

/**
 * 用户设置View
 */
public class UserSettingView extends CyvoZoBaseView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ChatSwitchListener {

    // 页面标题
    private GlobalTitleBar titleBar;
    // 当前版本文字View
    private TextView currentVersionText;

    private TextView bindStateText;
    /**
     * Package-private, unlike the other views; clicking it opens the phone-binding web page.
     */
    View rlPhoneNumBind;
    private ProgressBar clearCacheProgress;
    private TextView cacheSizeText;
    /**
     * Holds the subscription from getFollows; onDetachedFromWindow unsubscribes and clears it, so
     * the request no longer delivers to this view once it is off screen.
     */
    private Subscription followSubscription;
    private View managePushView;
    private View blackListView;
    private View aboutUsView;
    private View feedBackView;
    private View checkVersionView;
    private View clearCacheView;
    private View checkNetworkView;
    private View logoutButton;
    private View gradeInkeView;
    /**
     * Collects users from successful followings responses. Each response is deduplicated on its
     * own, but batches are appended, so a user returned by two requests appears twice.
     */
    private ArrayList<UserFollowingOrFanModel> followers = new ArrayList();
    private boolean hasFollowLoaded = false;
    private boolean isLoading = false;
    /**
     * Receives the followings response; only onSuccess changes state, and a failure leaves
     * followers as it was.
     */
    private HttpCallback<ModelHttpResponse<UserFollowingOrFanListModel>> followCallback = new HttpCallback<ModelHttpResponse<UserFollowingOrFanListModel>>() {
        @Override
        public void onSuccess(ModelHttpResponse<UserFollowingOrFanListModel> httpResponse) {
            handleResponse(httpResponse);
        }

        @Override
        public void onFail(int reason, String msg) {

        }

        public void handleResponse(ModelHttpResponse<UserFollowingOrFanListModel> httpResponse) {
            UserFollowingOrFanListModel followResp;

            if (httpResponse != null) {
                if (httpResponse.getData() != null) {
                    followResp = httpResponse.getData();
                    // A response adds users only when dm_error is 0 and its users list is
                    // non-empty; any other outcome is dropped without notice.
                    if (followResp != null && followResp.dm_error == 0 && !CollectionUtils.isEmpty(followResp.users)) {
                        // The LinkedHashSet removes repeats within this batch using the model's
                        // equals and hashCode while keeping first-seen order. For example, users
                        // [A, B, A] becomes [A, B].
                        LinkedHashSet tempSet = new LinkedHashSet();
                        tempSet.addAll(followResp.users);
                        ArrayList temp = new ArrayList(tempSet);
                        followers.addAll(temp);
                    }
                }
            }
        }
    };

    /**
     * Builds nothing here; the layout and listeners are set up in onViewHidden.
     */
    public UserSettingView(Context context) {
        super(context);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    /**
     * Builds the whole screen in this callback, so each call re-inflates the layout, re-binds
     * every listener and starts another followings request.
     */
    @Override
    public void onViewHidden() {
        super.onViewHidden();
        // The layout must be set before the findViewById lookups below, which all search it.
        setContentView(R.layout.user_settings);
        titleBar = findViewById(R.id.titlebar);
        titleBar.setTitle(ContextUtils.getString(R.string.settings_title));
        titleBar.setStyle(0);

        // The back action casts the context to CyvoZoBaseActivity, so this view must be hosted by
        // one or the cast throws ClassCastException.
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBack() {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });

        // Every clickable row registers this view as its listener, so onClick tells the rows apart
        // by id.
        managePushView = findViewById(R.id.manage_push);
        managePushView.setOnClickListener(this);

        aboutUsView = findViewById(R.id.about_us);
        aboutUsView.setOnClickListener(this);

        checkVersionView = findViewById(R.id.check_version);
        checkVersionView.setOnClickListener(this);

        feedBackView = findViewById(R.id.feed_back);
        feedBackView.setOnClickListener(this);

        blackListView = findViewById(R.id.black_list);
        blackListView.setOnClickListener(this);

        clearCacheView = findViewById(R.id.clear_cache);
        clearCacheView.setOnClickListener(this);

        checkNetworkView = findViewById(R.id.setting_check_network);
        checkNetworkView.setOnClickListener(this);

        gradeInkeView = findViewById(R.id.setting_grade_inke);
        gradeInkeView.setOnClickListener(this);

        cacheSizeText = findViewById(R.id.txt_cache_size);
        clearCacheProgress = findViewById(R.id.probar_clear_cache);
        // The progress bar stays hidden until a cache clear starts; the clear callbacks switch it
        // and cacheSizeText back and forth.
        clearCacheProgress.setVisibility(View.GONE);

        currentVersionText = findViewById(R.id.txt_current_version);
        // Fills the version-name placeholder of the localized format string with the installed
        // app's version name.
        currentVersionText.setText("" + String.format(ContextUtils.getString(R.string.current_app_version), AppUtils.getVersionName(getContext())));

        // 加载缓存大小
        loadCacheSize();

        logoutButton = findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);

        getFollows();

        rlPhoneNumBind = findViewById(R.id.rl_phone_num_bind);
        rlPhoneNumBind.setOnClickListener(this);
        bindStateText = findViewById(R.id.tv_bind_state);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    /**
     * Requests followings for the current user id through UserInfoCtrl. The response reaches
     * followCallback, errors go to a DefaultSubscriber labelled "follow refresh error", and the
     * subscription is kept so it can be cancelled on detach.
     */
    private void getFollows() {
        followSubscription = UserInfoCtrl.getFollowings(UserManager.getInstance().getUid(), 0, 4, followCallback).subscribe(new DefaultSubscriber("follow refresh error"));
    }

    /**
     * Hands the update check to AppUpdateManager with this view's context and the string
     * "setting".
     */
    public void checkUpdate() {
        AppUpdateManager.INSTANCE.checkUpdate(getContext(), "setting");
    }

    /**
     * Required by OnCheckedChangeListener; no checked-state change is acted on.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Required by ChatSwitchListener; the passed state is ignored.
     */
    @Override
    public void setChatSwitch(int state) {
    }

    /**
     * Dispatches on the clicked view's id; an id with no matching case does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // This id comes from another package's resource class; clicking it finishes the
            // hosting activity with the same cast as the title-bar back action.
            case com.wellara.chorus.R.id.back:
                ((CyvoZoBaseActivity) this.getContext()).finish();
                break;
            case R.id.manage_push:
                // 推送管理
                DMGT.openUserNoDisturb(getContext());
                break;
            // About and feedback both open a web page that has a localized title and the matching
            // HtmlUrl address.
            case R.id.about_us:
                // 关于我们
                WebKitParam aboutUsParam = new WebKitParam(ContextUtils.getString(R.string.usersetting_aboutus), HtmlUrl.URL_ABOUT.getUrl());
                InKeWebActivity.openLink(getContext(), aboutUsParam);
                break;
            case R.id.check_version:
                // 检查版本更新
                this.checkUpdate();
                break;
            case R.id.feed_back:
                // 反馈
                WebKitParam helpParam = new WebKitParam(ContextUtils.getString(R.string.settings_feedback), HtmlUrl.URL_HELP.getUrl());
                InKeWebActivity.openLink(getContext(), helpParam);
                break;
            case R.id.black_list:
                // 黑名单
                DMGT.openBlackList(getContext());
                break;
            case R.id.clear_cache:
                // 清除缓存
                // Spine model资源缓存管理
                SpineResourceCleaner.getInstance().clearUnused();
                UserViewUtils.clearCache(new CacheClearCallback() {

                    @Override
                    public void onClearStart() {
                        clearCacheProgress.setVisibility(View.VISIBLE);
                        cacheSizeText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onClearFinish() {
                        clearCacheProgress.setVisibility(View.GONE);
                        // The size is not re-measured after the clear; the text is set to the
                        // default cache-size string instead.
                        cacheSizeText.setText(ContextUtils.getString(R.string.usersetting_default_cache_size));
                        cacheSizeText.setVisibility(View.VISIBLE);
                    }
                });
                break;

            // Logout runs in a fixed order. It saves the current user's login info, clears follow
            // data and logs out. Then it notifies listeners, tears down the floating view and club
            // session, opens login and finally posts the Level event.
            case R.id.btn_logout:
                // 退出登录
                LoginUserInfoBean loginUserInfoBean = new LoginUserInfoBean();
                // Login info is saved only when a user object exists, and before logout runs; with
                // no user the save is skipped, but the rest of the logout still runs.
                if (UserManager.getInstance().getUser() != null) {
                    loginUserInfoBean.setImgUrl(UserManager.getInstance().getUser().getPortrait());
                    loginUserInfoBean.setName(UserManager.getInstance().getUser().nick);
                    // The saved message field holds the total unread count from ChatRemindManager.
                    loginUserInfoBean.setMessage(ChatRemindManager.getInstance().getTotalRemind());
                    ServiceCenter.get(LoginCallback.class).saveLoginInfo(loginUserInfoBean);
                }

                FollowRepository.getInstance().clearCache();
                UserManager.getInstance().logout();

                EventBus.getDefault().post(new ToggleEvent(true));
                // The floating view is hidden before it is destroyed.
                FloatingViewManager.getInstance().setVisible(false);
                FloatingViewManager.getInstance().destroy();

                ClubManager.getInstance().clearSession();

                // The login flow opens with the tag "CLICK_LOGOUT" only after local session state
                // has been cleared.
                ServiceCenter.get(LoginCallback.class).loginWithAccount(getContext(), "CLICK_LOGOUT");

                // Level(3) is posted last, after the login flow has been requested.
                EventBus.getDefault().post(new Level(3));
                break;
            case R.id.rl_phone_num_bind:
                WebKitParam bindParam = new WebKitParam(H5Url.PHONE_NUM_BIND.getUrl());
                // pageTitle is inherited from the base view and is passed as the page's origin.
                bindParam.setFrom(pageTitle);
                InKeWebActivity.openLink(getContext(), bindParam);
                break;
            case R.id.setting_check_network:
                // isNotFastClick filters out rapid repeated taps, so quick double taps do not
                // start the diagnosis again.
                if (ClickUtils.isNotFastClick(v)) {
                    startNetworkDiagnose();
                }
                break;
            case R.id.setting_grade_inke:
                openMarket();
                break;
        }
    }

    /**
     * 加载缓存大小
     */
    private void loadCacheSize() {
        // cacheSizeText must already be found, so onViewHidden calls this after that lookup;
        // StorageDirs supplies the size as ready-to-show text.
        setCacheSize(StorageDirs.getCacheSize());
    }

    private void setCacheSize(String cacheSize) {
        cacheSizeText.setText(cacheSize);
    }

    public interface CacheClearCallback {

        void onClearStart();

        void onClearFinish();
    }

    public void openMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + ContextUtils.getPackageName());
            Intent startMenu = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets startActivity work even when the view's context is not an activity.
            startMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getContext().startActivity(startMenu);
        } catch (Exception e) {
            ToastUtils.show("没有找到应用市场");
            e.printStackTrace();
        }
    }

    /**
     * 开启网络诊断
     */
    private void startNetworkDiagnose() {
        // Fetches the remote config under this key. An empty string, or JSON for which
        // SafeJsonUtils returns null, shows the error toast; otherwise DiagnoseLauncher starts
        // with the parsed config.
        AppConfigManager.fetchAppConfig("network_diagnose_config_android_cj", null, new AppConfigManager.ConfigCallback() {
            @Override
            public void onConfigReceived(String config) {
                if (TextUtils.isEmpty(config)) {
                    showNetworkError();
                } else {
                    NetworkDiagnoseConfig networkDiagnoseConfig = SafeJsonUtils.fromJson(config, NetworkDiagnoseConfig.class);
                    if (networkDiagnoseConfig != null) {
                        new DiagnoseLauncher().launch(getContext(), networkDiagnoseConfig);
                    } else {
                        showNetworkError();
                    }
                }
            }
        });
    }

    /**
     * Posts the toast through View.post so it runs on the UI thread, whatever thread delivered the
     * config callback. The toast reads "network connection failed, please retry".
     */
    private void showNetworkError() {
        post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show("网络连接失败，请重试");
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribes before calling super and nulls the field, so a later detach skips the
        // cancel.
        if (followSubscription != null) {
            followSubscription.unsubscribe();
            followSubscription = null;
        }
        super.onDetachedFromWindow();
    }
}
