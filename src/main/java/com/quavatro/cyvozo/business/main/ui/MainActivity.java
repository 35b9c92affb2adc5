/*
 * Hosts the main screen and coordinates startup routing, dialogs, link handling and lifecycle
 * bookkeeping. onCreate registers a connectivity receiver, inflates the main view and, for a
 * logged-in user, routes any click URL from the launch intent and replays a pending notification
 * message. It then starts the dialog controller, the helper presenter and the view, schedules
 * delayed deep-link handling and fetches the user profile if none is cached. Later callbacks
 * forward to the helper, re-arm LinkedME handling on each resume, flush queued network track
 * records on start, and release the receiver and handler on destroy.
 */
package com.quavatro.cyvozo.business.main.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.TrackHostQueue;
import com.quavatro.cyvozo.base.ui.toast.ToastManager;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.link.DeepLinkRouter;
import com.quavatro.cyvozo.business.commercial.launcher.ui.CyvozoLauncher;
import com.quavatro.cyvozo.business.main.MainDialogController;
import com.quavatro.cyvozo.business.main.presenter.MainActivityPresenter;
import com.quavatro.cyvozo.business.main.ui.listener.ViewLifecycle;
import com.quavatro.cyvozo.business.main.ui.view.MainView;
import com.quavatro.cyvozo.business.main.ui.view.OpenNotifySwitchView;
import com.quavatro.cyvozo.business.push.notify.NotifyPushCenter;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.manager.ReportReasonManager;
import com.quavatro.cyvozo.business.room.ui.NetWorkStateChangeReceiver;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.event.AppStatusEvent;
import com.quavatro.cyvozo.linkedme.LinkedMeManager;
import com.quavatro.cyvozo.linkmonitoring.LinkMonitor;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.NetworkConfig;
import com.quavatro.cyvozo.mechanism.event.Toggle;
import com.quavatro.cyvozo.mechanism.helper.HomeWatcher;
import com.quavatro.cyvozo.mechanism.log.LiveTracker;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHostsNetMoni;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.push.InkePushManage;
import com.quavatro.cyvozo.push.model.InkePushType;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.user.skill.widget.VoicePlayer;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.microquation.linkedme.android.LinkedME;
import com.microquation.linkedme.android.callback.LMDLResultListener;
import com.microquation.linkedme.android.log.LMErrorCode;
import com.microquation.linkedme.android.util.LinkProperties;

import java.util.List;

@ActivityConfig(immersive = true, darkStatusBar = true)
public class MainActivity extends CyvoZoBaseActivity implements View.OnClickListener, InkePermission.PermissionCallbacks, ViewLifecycle, SDKToolkit.LogListener {
    /**
     * Static flag set true only after the early-exit check in onCreate and cleared in onDestroy,
     * so an activity that finishes on exitOnStart never sets it.
     */
    public static boolean isActivityAlive = false;
    /**
     * Assigned in onCreate just before loadPresenterData; Toggle events use it to reset the dialog
     * view model.
     */
    MainDialogController presenter;
    /***
     * 广播接收器
     */
    private NetWorkStateChangeReceiver networkReceiver;
    private HomeWatcher homeWatcher;
    /**
     * Unsubscribed as the first step of onDestroy.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    /**
     * Built as a field initializer, so it exists before onCreate runs; the lifecycle methods below
     * drive its hooks.
     */
    private MainActivityPresenter mainViewHelper = new MainActivityPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the exitOnStart check, so even an activity that finishes at once has a
        // receiver; onDestroy, which Android still calls after finish(), unregisters it.
        registerNetworkReceiver();
        setContentView(R.layout.activity_main);
        // currentView is inherited; initCurrentView casts it to MainView without a check, so the
        // layout's main_view must be a MainView.
        currentView = (CyvoZoBaseView) findViewById(R.id.main_view);
        overridePendingTransition(R.anim.empyt_anim, R.anim.empyt_anim);
        // Finishing here skips all setup below, including routing, the dialog controller, the
        // alive flag and the LinkedME listener.
        if (NetworkConfig.exitOnStart) {
            finish();
            return;
        }

        Intent intent = getIntent();
        // Routing and push replay need a logged-in user; other launches go straight to the common
        // setup.
        if (null != intent && UserManager.getInstance().isLogin()) {
            // Marks the intent as seen by onCreate; the same intent object later reaches the
            // helper's onNewIntent and handleDeepLink.
            intent.putExtra("from_oncreate", true);
            String url = intent.getStringExtra("clickurl");
            // Removed right after reading so a later read of this intent cannot route the same URL
            // twice; a null URL is still handed to the router.
            intent.removeExtra("clickurl");
            DeepLinkRouter.route(this, url, "launcher");

            // pendingPush is a static flag; it is cleared only when both msg and pushType are
            // present, so an incomplete payload leaves it set.
            if (CyvozoLauncher.pendingPush) {
                String msg = intent.getStringExtra("msg");
                InkePushType pushType = (InkePushType) intent.getSerializableExtra("pushType");
                if (null != pushType && !TextUtils.isEmpty(msg)) {
                    AppLogger.log("BaseActivity", "接收到通知栏消息message：" + msg + ", 来自" + pushType);
                    NotifyPushCenter.onMessage(this, msg, NotifyPushCenter.channelOf(pushType));
                    CyvozoLauncher.pendingPush = false;
                }
            }
        }
        isActivityAlive = true;
        presenter = new MainDialogController(this);
        loadPresenterData();

        // The helper's onStart hook runs here in onCreate, not in the activity's onStart.
        mainViewHelper.onStart();

        // The view is initialized and loads data after the helper starts and before the helper
        // sees the launch intent.
        initCurrentView();
        mainViewHelper.onNewIntent(getIntent(), this);

        // Registers this activity as the SDK log sink; each message arrives in onSDKLog.
        SDKToolkit.setLogListener(this);
        handleDeepLink(intent);
        ReportReasonManager.getInstance().refresh();
        // 检测推送开关开闭情况
        if (!InkePushManage.isNotificationEnabled(this)) {
            if (!OpenNotifySwitchView.getLocalNotifySwitchRemainConfig()) {
                mainViewHelper.showPushSwitchDialog(this);
            }
        }


        // Fetches the profile only when none is cached; the callback stores it in UserManager and
        // ignores failures.
        if(UserManager.getInstance().getUser() == null){
            UserInfoCtrl.getUserInfo(userInfoCallback, UserManager.getInstance().getUid())
                    .subscribe(new DefaultSubscriber("MyViewModelImpl getUserInfo()"));
        }

        // The listener is installed only when no link properties are pending; its result stores
        // the referred link properties as pending, which may be null.
        if (LinkedMeManager.INSTANCE.getPendingLinkProperties() == null){
            Log.w("LinkedME_LinkPage","MainActivity onCreate-linkedMe-setDeepLinkListener");
            LinkedME.getInstance().setDeepLinkListener(new LMDLResultListener(){
                @Override
                public void dlResult(Intent intent, LMErrorCode errorCode) {
                    super.dlResult(intent, errorCode);
                    AppLogger.log("LinkedME_LinkPage LinkedMe/dlResult LMLink : " + (LinkProperties.getReferredLinkProperties() != null ? LinkProperties.getReferredLinkProperties() : ""));
                    LinkedMeManager.INSTANCE.setPendingLinkProperties(LinkProperties.getReferredLinkProperties());
                }
            });
        }
    }

    /**
     * A raw HttpCallback assigned to a typed field, so onSuccess casts the response back to
     * ModelHttpResponse before handling it.
     */
    private HttpCallback<ModelHttpResponse<UserResultModel>> userInfoCallback = new HttpCallback() {
        @Override
        public void onSuccess(HttpResponse response) {
            handleUserInfo((ModelHttpResponse) response);
        }

        @Override
        public void onFail(int i, String s) {

        }

        public void handleUserInfo(ModelHttpResponse<UserResultModel> b) {
            // Stops at the first missing piece (response, model or user), leaving any cached user
            // untouched.
            if(b == null || b.getModel() == null || b.getModel().user == null) {
                return;
            }

            UserResultModel resultModel = b.getModel();
            if(resultModel == null || resultModel.user == null) {
                return;
            }
            UserManager.getInstance().setUser(resultModel.user);
        }
    };

    private void loadPresenterData() {
        presenter.observeDialogs();
    }

    /**
     * Resets the dialog controller's view model only when the toggle is on and the controller
     * reports it has not handled it; disabled toggles do nothing.
     */
    public void onEventMainThread(Toggle toggle) {
        if (toggle.isEnabled() && !presenter.isHandled()) {
            presenter.resetViewModel();
        }
    }

    /**
     * Stops voice playback when the app goes to the background; null events and other statuses are
     * ignored.
     */
    public void onEventMainThread(AppStatusEvent event) {
        if (event == null) return;
        if (AppStatusEvent.Status.BACKGROUND == event.status) {
            VoicePlayer.getInstance(this).stop();
        }
    }

    private void handleDeepLink(final Intent launchIntent) {
        // Runs 500 ms later on the main looper. An intent with a data URI opens a room directly;
        // otherwise LinkMonitor checks links and calls back into openLinkedRoom.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(launchIntent != null && launchIntent.getData() != null) {
                    openLiveRoom(launchIntent);
                } else {
                    LinkMonitor.INSTANCE.checkLink(MainActivity.this, null, () -> openLinkedRoom(launchIntent));
                }
            }

            // Adapter for the checkLink callback: opens the room from the same launch intent and
            // always returns true.
            private Boolean openLinkedRoom(Intent launchIntent) {
                openLiveRoom(launchIntent);
                return true;
            }
        }, 500L);
    }

    /**
     * 打开直播间
     *
     * @param intent 启动Intent
     */
    private void openLiveRoom(Intent intent) {
        // Needs both extras and a live_info Parcelable; if either is missing the call is a silent
        // no-op.
        if (null == intent || null == intent.getExtras()) return;

        LiveParcelableParam parcelableParam = intent.getExtras().getParcelable("live_info");
        if (null == parcelableParam) return;

        // Converts the parcel to a live model and enters by its id, tagging the source as web.
        com.quavatro.cyvozo.mechanism.route.DMGT.enterRoomById(this, parcelableParam.toLiveModel().id,
                FromRegistry.INSTANCE.getWeb());

    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Priority only orders delivery for ordered broadcasts; for this action it has no effect
        // on normal delivery.
        filter.setPriority(Integer.MAX_VALUE);
        networkReceiver = new NetWorkStateChangeReceiver();
        registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        // networkReceiver is never cleared, so this must run once per registration, since
        // unregistering a receiver that is no longer registered throws IllegalArgumentException.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    private void initCurrentView() {
        currentView.initView();
        ((MainView) currentView).loadData();
    }

    public void firstInMainPage(View v) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents go to the helper's onActivityIntent, while the launch intent went to its
        // onNewIntent in onCreate; this path never reruns handleDeepLink.
        mainViewHelper.onActivityIntent(intent, this);
    }

    @Override
    public void onBackPressed() {
        try {
            // The helper decides: true passes the press to the default back handling, false
            // consumes it. Any exception is printed and the press is swallowed.
            if (mainViewHelper.onBackPressed()) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes on every start, including the first one right after onCreate loaded the view.
        if (currentView instanceof MainView) {
            ((MainView) currentView).refresh();
        }

        // Sends at most the queue size read here; entries added during the loop wait for the next
        // start, and a null poll ends early. E.g. size 3 sends up to three records in poll order.
        int size = TrackHostQueue.INSTANCE.getTracks().size();
        if (size <= 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            TrackHostsNetMoni monitor = TrackHostQueue.INSTANCE.getTracks().poll();
            if (monitor == null) {
                return;
            }
            Trackers.getInstance().sendTrackData(monitor);
        }
    }

    @Override
    protected void onResume() {
        AppLogger.log(" MainActivity onresume--> currentview= " + currentView);
        super.onResume();

        // Each resume clears every pending message on mHandler, including any other work queued
        // there, then schedules one LinkedME step 2 s later: with no pending link properties it
        // turns on immediate mode, otherwise the manager handles the resume. Clearing first keeps
        // quick pause and resume cycles from stacking calls.
        if (LinkedMeManager.INSTANCE.getPendingLinkProperties() == null){
            Log.w("LinkedME_LinkPage","MainActivity onResume-linkedMe-setImmediate(true)");
            if (mHandler != null){
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(()-> {
                    setLinkedMeImmediate();
                },2000);
            }
        }else {
            Log.w("LinkedME_LinkPage","MainActivity onResume-linkedMe-onAgain");

            if (mHandler != null){
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(LinkedMeManager.INSTANCE::handleResume, 2000);
            }
        }

        // On resume the helper's onStop hook runs; pause calls its onResume and destroy its
        // onPause, so keep this pairing in step when editing either side.
        mainViewHelper.onStop();
        // A new watcher is created on every resume and stopped in onPause, so each resume and
        // pause pair owns one watcher.
        homeWatcher = new HomeWatcher(this);
        homeWatcher.startWatch();
    }

    /**
     * Static, so the delayed lambda holds no reference to the activity.
     */
    private static void setLinkedMeImmediate(){
        LinkedME.getInstance().setImmediate(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainViewHelper.onResume();
        if (homeWatcher != null) {
            homeWatcher.stopWatch();
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes before super.onDestroy; the static alive flag is cleared only after it.
        subscriptions.unsubscribe();
        super.onDestroy();
        isActivityAlive = false;
        mainViewHelper.onPause();
        // Drops the delayed LinkedME step so it cannot run after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        unregisterNetworkReceiver();
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (CollectionUtils.isEmpty(perms)) return;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (CollectionUtils.isEmpty(perms)) return;
        // Only denials that include camera or audio count. Launch count picks the tip: 1 and 2
        // show the camera-and-audio tip, 3 the audio-only tip, any other count shows nothing; e.g.
        // a denied location permission on launch 1 shows no dialog.
        int time = mainViewHelper.getLaunchCount();
        if (perms.contains("android.permission.CAMERA") || perms.contains("android.permission.RECORD_AUDIO")) {
            if (time == 1) {
                PermissionHelper.showPermissionDialog(this, PermissionHelper.buildCameraAndAudioTip(this), "取消", false);
            } else if (time == 3) {
                PermissionHelper.showPermissionDialog(this, PermissionHelper.buildAudioTip(this), "取消", false);
            } else if (time == 2) {
                PermissionHelper.showPermissionDialog(this, PermissionHelper.buildCameraAndAudioTip(this), "取消", false);
            }
        }
    }

    // 处理权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes this activity as the callbacks receiver for the granted and denied results.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onShow() {
    }

    @Override
    public void showExitTip() {
        // Shows only a toast from the tip_base_exit string; it does not finish the activity.
        ToastManager.getInstance().showToast(ResourceUtils.getString(R.string.tip_base_exit));
    }

    @Override
    public void onSDKLog(String s) {
        // Empty messages are dropped; others go out as player events with an empty second argument
        // and "1", and any tracker exception is printed, not rethrown, so logging cannot break the
        // SDK caller.
        if (StringUtils.isEmpty((CharSequence) s)) return;
        try {
            LiveTracker.dispatchPlayerEvent(s, "", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
