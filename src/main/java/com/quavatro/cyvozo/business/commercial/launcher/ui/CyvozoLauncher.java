/*
 * Runs the app's launch screen, from privacy consent through to the login or main screen, possibly
 * showing a timed launch ad on the way. onCreate closes at once on an emulator or on a duplicate
 * home-icon launch, and shows the privacy dialog when consent is missing. Otherwise, and after
 * onConfirm, prepareDomain waits for a usable domain, then requestPermissions, preloadAndNavigate
 * and routeNext run in that order, and jumpToMain ends the flow. The main-thread handler,
 * countDownTimer, remainingMillis, permissionPending and preloadDone are shared across these
 * steps, the lifecycle callbacks and the click handlers. A domain failure schedules a kill of
 * every app process instead.
 */
package com.quavatro.cyvozo.business.commercial.launcher.ui;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galleza.common.network.domain.DomainManager;
import com.galleza.common.network.domain.DomainPreparedCallback;
import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.cyvozo.gift.common.BitmapUtils;
import com.cyvozo.gift.common.NoMediaDirs;
import com.cyvozo.gift.resource.GiftResourceManager;
import com.quavatro.cyvozo.AutoTrackComponent;
import com.quavatro.cyvozo.ComponentCenter;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.alert.AlertDialogManager;
import com.quavatro.cyvozo.analytics.Analytics;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.audio.club.AudioDialogQueue;
import com.quavatro.cyvozo.business.commercial.launcher.privacy.PrivacyDialog;
import com.quavatro.cyvozo.business.commercial.launcher.privacy.PrivacyPrefs;
import com.quavatro.cyvozo.business.link.DeepLinkRouter;
import com.quavatro.cyvozo.business.login.ui.onekey.JVerifyHelper;
import com.quavatro.cyvozo.business.main.home.model.entity.BannerItemModel;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.user.account.model.UserNotifyModelImpl;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.common.util.DeviceInfo;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.ConfigManager;
import com.quavatro.cyvozo.mechanism.config.NetworkConfig;
import com.quavatro.cyvozo.mechanism.helper.DateHelper;
import com.quavatro.cyvozo.mechanism.helper.DeviceInfoHelper;
import com.quavatro.cyvozo.mechanism.http.DeviceIdHelper;
import com.quavatro.cyvozo.mechanism.http.HttpClient;
import com.quavatro.cyvozo.mechanism.log.StartupTracker;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.helper2.UriSchemes;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.mechanism.storage.ScreenInfoConfig;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackScreenClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackScreenShow;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.NetworkInitializer;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.push.model.InkePushType;
import com.quavatro.cyvozo.tracker.Trackers;
import com.microquation.linkedme.android.LinkedME;
import com.tencent.bugly.crashreport.BuglyLog;

import app.router.UriRouter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

@ActivityConfig(
    enabled = true
)
public class CyvozoLauncher extends CyvoZoBaseActivity implements View.OnClickListener, InkePermission.PermissionCallbacks, PrivacyDialog.Listener {

    public static boolean splashEnabled = true;
    /**
     * Static flag read by jumpToMain; when it is true, the push message and type extras of the
     * forwarded intent are checked and logged before the main screen opens.
     */
    public static boolean pendingPush;
    private CountDownTimer countDownTimer;
    private ImageView flashImage;
    private ImageView adImage;
    private BannerItemModel bannerItem;
    private Button skipButton;
    private Subscription notifySubscription;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Time left on the ad countdown in milliseconds. onTick writes each tick back here, so a timer
     * rebuilt after a pause starts from the last tick. For example, pausing at 3100 ms left
     * rebuilds a 3100 ms timer rather than a fresh 5200 ms one.
     */
    private long remainingMillis = 5200L;
    /**
     * True while a system permission request is open; jumpToMain returns without navigating while
     * it is set, and both permission callbacks clear it before continuing.
     */
    private boolean permissionPending = false;
    /**
     * Set after the one-time preload, so a later call into preloadAndNavigate only routes again
     * and repeats no initial data requests.
     */
    private boolean preloadDone = false;
    private PrivacyDialog privacyDialog;
    /**
     * Stores the following-switch flag and commits it only when the response succeeded, has data
     * and reports dm_error 0. subscribeFollowingSwitch reads that flag, so the "on" request is
     * sent on each launch until one success has been saved.
     */
    private Action1<ModelHttpResponse<BaseModel>> followingSwitchSubscriber = new Action1<ModelHttpResponse<BaseModel>>() {
        public void onFollowingSwitchResult(ModelHttpResponse<BaseModel> result) {
            if(result.success) {
                BaseModel model = result.getData();
                if(model != null && model.dm_error == 0) {
                    PreferenceCache.getInstance().putBoolean("LAUNCHER_REQ_FOLLOWING_SWITCH", true);
                    PreferenceCache.getInstance().commitEdits();
                }
            }

        }

        @Override
        public void call(ModelHttpResponse<BaseModel> result) {
            this.onFollowingSwitchResult(result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BuglyLog.i("CyvozoLauncher", "[launcher ] onCreate");
        if(NetworkConfig.isEmulator) {
            BuglyLog.i("CyvozoLauncher", "[launcher ] finish because isEmulator");
            this.finish();
        } else {
            // A task whose root is another activity, started again with the MAIN action and the
            // LAUNCHER category, means the app is already running beneath it, so this instance
            // closes instead of showing a second launch screen.
            if(!this.isTaskRoot()) {
                Intent intent = this.getIntent();
                String action = intent.getAction();
                if(intent.hasCategory("android.intent.category.LAUNCHER") && action != null && action.equals("android.intent.action.MAIN")) {
                    this.finish();
                    return;
                }
            }

            this.setContentView(R.layout.launcher);
            this.skipButton = (Button)this.findViewById(R.id.btn_skip);
            this.skipButton.setOnClickListener(this);
            this.adImage = (ImageView)this.findViewById(R.id.iv_activity_ad);
            this.adImage.setOnClickListener(this);
            this.flashImage = (ImageView)this.findViewById(R.id.img_flash);
            // Without recorded consent, only the static background shows, ad clicks are switched
            // off, and the flow stops until the dialog answers; onConfirm later resumes it through
            // prepareDomain.
            if(!PrivacyPrefs.Companion.isAgreed()) {
                this.adImage.setImageResource(R.drawable.background_launcher);
                this.adImage.setVisibility(View.VISIBLE);
                this.adImage.setOnClickListener(null);
                this.showPrivacyDialog();
                return;
            }

            this.prepareDomain();
        }

    }

    private void prepareDomain() {
        // With no usable domain, pending handler work is dropped and a weakly held listener waits
        // for the refresh; that listener either requests permissions or schedules the process
        // kill. With a domain already available, permissions are requested on the next decor-view
        // pass and the refresh is still restarted in the background.
        if(!DomainManager.getInstance().domainAvailable()) {
            if(this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
            }

            DomainManager.getInstance().setPrepareCallback(new CyvozoLauncher.DomainPreparedListener(this));
            DomainManager.getInstance().stopRefreshDomain();
            DomainManager.getInstance().startRefreshDomain();
        } else {
            this.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    CyvozoLauncher.this.requestPermissions();
                }
            });
            DomainManager.getInstance().stopRefreshDomain();
            DomainManager.getInstance().startRefreshDomain();
        }

        // Both branches reach these two calls, so the alert manager is initialised and activity is
        // reported on every path through prepareDomain.
        AlertDialogManager.INSTANCE.init();
        Analytics.INSTANCE.reportActive(this);
    }

    private void requestPermissions() {
        // Only the still-denied permissions are requested, with request code 100, and the answer
        // returns through onRequestPermissionsResult. When everything is already held, the flow
        // goes straight to preloadAndNavigate.
        if(!PermissionHelper.hasStoragePhonePermissions()) {
            String[] denied = PermissionHelper.filterDeniedPermissions(this, PermissionHelper.storagePhonePermissions);
            if(denied != null && denied.length > 0) {
                this.permissionPending = true;
                BuglyLog.i("CyvozoLauncher", "[launcher ] request Permission: " + Arrays.toString(denied));
                InkePermission.request(this, ContextUtils.getString(R.string.apply_for_permission), 100, denied);
            }
        } else {
            this.preloadAndNavigate();
        }

    }

    private void preloadAndNavigate() {
        // A zmxy deep link is handed off and closes the launcher, before any device info is
        // reported or data preloaded.
        if(!this.handleZmxyLink()) {
            this.finish();
        } else {
            BuglyLog.i("CyvozoLauncher", "[launcher] afterHasStartPermission");
            LinkedME.getInstance().setPrivacyStatus(true);
            DeviceInfoHelper.fillDeviceInfo();
            HttpClient.getInstance().reportDeviceInfo();
            AutoTrackComponent.refreshAutoTrack();
            // A second pass, such as one after a permission answer, skips the preload and only
            // routes.
            if(this.preloadDone) {
                this.routeNext();
            } else {
                long startTime = System.currentTimeMillis();

                // Every preload step shares one try block, so an exception only logs and skips the
                // remaining steps, and routeNext still runs below.
                try {
                    GiftResourceManager.getInstance().requestInitialData();
                    this.syncFollowing();
                    this.subscribeFollowingSwitch();
                    NoMediaDirs.getInstance().createNoMediaAsync();
                    // Device id setup is skipped when DeviceInfo.isSamsung is set.
                    if(!DeviceInfo.isSamsung) {
                        (new DeviceIdHelper()).initDeviceIds();
                    }
                } catch (Exception e) {
                    AppLogger.error("[launcher ] preload failed: " + Log.getStackTraceString(e));
                }

                BuglyLog.i("CyvozoLauncher", "[launcher] preloadData cost: " + (System.currentTimeMillis() - startTime) + "ms");
                // The install event is tracked only on a launch where the app version has changed.
                if(ConfigManager.versionChanged) {
                    StartupTracker.trackInstall();
                }

                this.routeNext();
                this.preloadDone = true;
            }
        }

    }

    private void subscribeFollowingSwitch() {
        boolean isNotyfied = PreferenceCache.getInstance().getBoolean("LAUNCHER_REQ_FOLLOWING_SWITCH", false);
        if(!isNotyfied) {
            // The subscription is kept so that onDestroy can unsubscribe a request that is still
            // in flight.
            this.notifySubscription = UserNotifyModelImpl.notifySwitch("on").subscribe(this.followingSwitchSubscriber);
        }

    }

    private void syncFollowing() {
        if(UserManager.getInstance().isLoggedIn()) {
            FollowRepository.getInstance().refresh();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isAgreed = PrivacyPrefs.Companion.isAgreed();
        // A countdown paused in onPause is rebuilt from the remaining time.
        if(this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.startCountDown();
        }
    }

    private void startCountDown() {
        // Ticks once per second from remainingMillis. The skip label shows whole seconds by
        // integer division, so 4200 ms left shows 4, and onFinish goes to the main screen with an
        // empty click URL.
        this.countDownTimer = new CountDownTimer(this.remainingMillis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                CyvozoLauncher.this.remainingMillis = millisUntilFinished;
                CyvozoLauncher.this.skipButton.setText(String.format("跳过 %s", Long.valueOf(millisUntilFinished / 1000L)));
            }

            @Override
            public void onFinish() {
                CyvozoLauncher.this.skipButton.setText("跳过 0");
                CyvozoLauncher.this.jumpToMain("");
            }
        };
        // The timer field is set even when it is not started, so onResume and routeNext can find
        // and restart it.
        if(this.adImage != null) {
            this.countDownTimer.start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only cancels; remainingMillis keeps the last tick value for the rebuild in onResume.
        if(this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }

    }

    @Override
    protected void onDestroy() {
        // Pending handler posts, the follow-switch request and the countdown are all stopped
        // before teardown, so none of them reach views after the activity is gone.
        this.handler.removeCallbacksAndMessages(null);
        if(this.notifySubscription != null && !this.notifySubscription.isUnsubscribed()) {
            this.notifySubscription.unsubscribe();
        }

        if(this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }

        super.onDestroy();
        // Only the flash image's bitmap is cleared here; the ad image keeps its bitmap.
        this.recycleImageView(this.flashImage);
    }

    @Override
    public void finish() {
        // Every exit path, including skip, ad click and deep-link handoff, drops pending
        // main-thread posts, such as the ad bitmap display.
        this.handler.removeCallbacksAndMessages(null);
        super.finish();
    }

    private void routeNext() {
        UserManager userManager = UserManager.getInstance();
        LoginResultModel loginInfo = userManager.getLoginInfo();
        // A logged-in user whose login info has an empty phone has that info cleared before the
        // needLogin check below.
        if(userManager.isLoggedIn() && loginInfo != null && TextUtils.isEmpty(loginInfo.phone)) {
            userManager.clearLoginInfo();
        }

        if(UserManager.getInstance().needLogin()) {
            ServiceCenter.get(LoginCallback.class).loginWithAccount(this, "launcher");
            this.finish();
        } else {
            this.bannerItem = BannerItemModel.getBannerItem(ScreenInfoConfig.screenInfoKey);
            // The show counter is kept per user and per day. For a user key "u1" and date string
            // d, the key is "u1openScreenCount_d", so each new date starts a fresh count.
            String openScreenCountKey = UserManager.getInstance().getUserKey() + "openScreenCount";
            String dateString = DateHelper.getDateString();
            String launchAdKey = openScreenCountKey + "_" + dateString;
            int showCount = BannerItemModel.getOpenScreenShowCount(launchAdKey);
            AppLogger.info("LauncherAD: 加载 key=" + launchAdKey + " showCount=" + showCount);
            Intent intent = this.getIntent();
            // The ad shows only when a banner exists and the launch intent has no data URI. The
            // banner's end time in seconds must also be after now, and it must have been shown
            // fewer than 5 times today. A count of 4 still shows it; a count of 5 goes straight to
            // the main screen.
            if(this.bannerItem != null && (intent == null || intent.getData() == null) && this.bannerItem.end > System.currentTimeMillis() / 1000L && showCount < 5) {
                String loadUrl = this.bannerItem.pic;
                // A downloaded local copy of the ad, when its file exists, replaces the remote
                // picture URL.
                if(!TextUtils.isEmpty(this.bannerItem.launcher_ad_file) && new File(this.bannerItem.launcher_ad_file).exists()) {
                    loadUrl = "file://" + this.bannerItem.launcher_ad_file;
                }

                // The load result is posted to the main-thread handler before it touches views.
                // The view counter is stored as showCount + 1 only after a valid bitmap is
                // actually displayed.
                BitmapUtils.loadBitmap(loadUrl, 0, (code, bitmap) -> {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(BitmapUtils.isValidBitmap(bitmap)) {
                                AppLogger.info("LauncherAD: 加载返回2 " + Thread.currentThread() + " " + bitmap.getWidth() + " " + bitmap.getHeight() + " " + CyvozoLauncher.this.bannerItem.end + " " + System.currentTimeMillis() / 1000L);
                                CyvozoLauncher.this.flashImage.setVisibility(View.GONE);
                                CyvozoLauncher.this.adImage.setVisibility(View.VISIBLE);
                                CyvozoLauncher.this.adImage.setImageBitmap(bitmap);
                                TrackScreenShow trackData = new TrackScreenShow();
                                trackData.act_id = "" + CyvozoLauncher.this.bannerItem.id;
                                Trackers.getInstance().sendTrackData(trackData);
                                BannerItemModel.storeOpenScreenShowCount(openScreenCountKey, dateString, showCount + 1);
                            }

                        }
                    });
                });
                // The skip button and countdown start at once, whether or not the bitmap ever
                // loads, so the screen still leaves when the timer ends.
                this.skipButton.setVisibility(View.VISIBLE);
                if(this.countDownTimer != null) {
                    this.countDownTimer.start();
                } else {
                    this.startCountDown();
                }
            } else {
                if(this.bannerItem != null) {
                    AppLogger.info("LauncherAD: 加载返回2-时间过期： " + this.bannerItem.end + " 当前时间：" + System.currentTimeMillis() / 1000L + " countKey：" + launchAdKey + " showCount：" + showCount);
                }

                // With no ad to show, navigation happens immediately and no countdown is created.
                this.jumpToMain("");
            }
        }

    }

    private void jumpToMain(String clickUrl) {
        BuglyLog.i("CyvozoLauncher", "[launcher ] 跳转到MainActivity: " + clickUrl);
        // While a permission request is open, this call does nothing. A countdown that finishes
        // during the request does not navigate, and a later permission callback drives the flow
        // instead.
        if(this.permissionPending) {
            return;
        }

        // The launch intent itself is reused, so its data URI and extras reach MainActivity, with
        // only its target class and the clickurl extra changed.
        Intent intent = this.getIntent();
        if(intent == null) {
            intent = new Intent();
        }

        if(pendingPush) {
            this.handlePushIntent(intent);
        }

        intent.setClass(this, MainActivity.class);
        intent.putExtra("clickurl", clickUrl);
        DMGT.openMainOrIntent(this, intent);
        this.finish();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Skip and ad clicks both cancel the timer and pending posts before navigating, so
        // onFinish or a late bitmap post cannot act a second time.
        if(i == R.id.btn_skip) {
            if(this.countDownTimer != null) {
                this.countDownTimer.cancel();
            }

            this.handler.removeCallbacksAndMessages(null);
            this.jumpToMain("");
        } else if(i == R.id.img_flash) {
            this.flashImage.setClickable(false);
        } else if(i == R.id.iv_activity_ad) {
            if(this.countDownTimer != null) {
                this.countDownTimer.cancel();
            }

            this.handler.removeCallbacksAndMessages(null);
            String clickUrl = "";
            if(this.bannerItem != null) {
                // An ad click passes the banner's jump URL to the main screen and tracks the click
                // with the banner id; with no banner, the URL stays empty.
                clickUrl = this.bannerItem.jmp_url;
                TrackScreenClick trackData = new TrackScreenClick();
                trackData.act_id = "" + this.bannerItem.id;
                Trackers.getInstance().sendTrackData(trackData);
            }

            this.jumpToMain(clickUrl);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // InkePermission turns the raw result into the onPermissionsGranted or onPermissionsDenied
        // callback below.
        InkePermission.dispatchResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A partial grant does nothing here; the flow continues only once every storage and phone
        // permission is held.
        if(InkePermission.hasAll(PermissionHelper.storagePhonePermissions)) {
            this.permissionPending = false;
            ComponentCenter.dispatchPermissionGranted();
            StorageDirs.createDirectories();
            this.preloadAndNavigate();
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denial continues exactly as a full grant does, so the launch proceeds without the
        // permissions.
        this.permissionPending = false;
        ComponentCenter.dispatchPermissionGranted();
        StorageDirs.createDirectories();
        this.preloadAndNavigate();
    }

    public void recycleImageView(View imageView) {
        // Views other than ImageView, and null, are ignored; an ImageView only loses its bitmap
        // reference.
        if(imageView != null) {
            if(imageView instanceof ImageView) {
                ((ImageView)imageView).setImageBitmap(null);
            }

        }
    }

    // Hands zmxy deep links to the external router; false means the launcher should close.
    private boolean handleZmxyLink() {
        Intent intent = this.getIntent();
        if(intent == null) {
            return true;
        } else {
            Uri data = intent.getData();
            if(data == null) {
                return true;
            } else {
                String url = data.toString();
                // Links that are not of this scheme, or that have a different pname, return true
                // and stay on the intent for jumpToMain to forward.
                if(!UriSchemes.isBliveLink(url)) {
                    return true;
                } else {
                    Uri uri = DeepLinkRouter.toUri(url);
                    String mode = uri.getQueryParameter("pname");
                    if(!"zmxy".equalsIgnoreCase(mode)) {
                        return true;
                    } else {
                        // The launcher closes for a zmxy link even when the router cannot handle
                        // it.
                        if(UriRouter.canHandle(url)) {
                            UriRouter.dispatch(ContextUtils.getContext(), mode, uri, "web");
                        }

                        return false;
                    }
                }
            }
        }
    }

    private void handlePushIntent(Intent intent) {
        String message = intent.getStringExtra("msg");
        InkePushType pushType = (InkePushType)intent.getSerializableExtra("pushType");
        // Both extras must be present, and the message non-empty, for the info log; either one
        // missing only logs at debug level.
        if(pushType != null && !TextUtils.isEmpty(message)) {
            intent.putExtra("msg", message);
            intent.putExtra("pushType", pushType);
            AppLogger.info("CyvozoLauncher", "接收到通知栏消息message：" + message + ", 来自" + pushType);
        } else {
            AppLogger.debug("CyvozoLauncher", "message:" + message + ",pushType:" + pushType + ",msgType=");
        }

    }

    public void restartAppDelayed() {
        if(this.handler != null) {
            // The process kill runs one second later on the main-thread handler, which gives the
            // toast from the domain failure time to show.
            this.handler.postDelayed(() -> {
                this.killAllProcesses();
            }, 1000L);
        }

    }

    // Kills the app's other processes, then this one.
    private void killAllProcesses() {
        ActivityManager activityManager = (ActivityManager)this.getSystemService("activity");
        if(activityManager == null) {
            return;
        }

        for(ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            // The current process is skipped inside the loop, so that every other listed process
            // is killed before this one ends itself.
            if(appProcess.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(appProcess.pid);
            }
        }

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void onConfirm() {
        // Consent is saved first, and ad clicks, which onCreate switched off, are turned back on.
        // Network, one-key login and lifecycle setup then run before prepareDomain joins the path
        // that onCreate takes when consent already exists.
        PrivacyPrefs.Companion.markAgreed();
        this.adImage.setOnClickListener(this);
        NetworkInitializer.init(null, this);
        JVerifyHelper.initSdk(this);
        ComponentCenter.registerLifecycle(this.getApplication());
        this.prepareDomain();
    }

    @Override
    public void onCancel() {
        // Declining consent closes the launcher without any network or permission work.
        this.finish();
    }

    @Override
    public void onUserAgreementClick() {
        // Both terms pages open in the web activity with long-press turned off and are tagged as
        // coming from the privacy consent.
        WebKitParam mWebParam = new WebKitParam("https://terms.example/user_service.html", false, ContextUtils.getString(R.string.app_name) + "服务协议");
        mWebParam.canLongClick = false;
        mWebParam.setFrom("from_agree_privacy");
        InKeWebActivity.openLinkNoLimit(this, mWebParam);
    }

    @Override
    public void onPrivacyPolicyClick() {
        WebKitParam mWebParam = new WebKitParam("https://terms.example/privacy_protocol.html", false, ContextUtils.getString(R.string.login_terms_secret));
        mWebParam.canLongClick = false;
        mWebParam.setFrom("from_agree_privacy");
        InKeWebActivity.openLinkNoLimit(this, mWebParam);
    }

    private void showPrivacyDialog() {
        // The dialog is built once and reused. It is queued only when it is not already showing,
        // so repeated calls do not queue a visible dialog again.
        if(this.privacyDialog == null) {
            this.privacyDialog = new PrivacyDialog(this);
            this.privacyDialog.setOnDialogChildViewClickListener(this);
        }

        if(this.privacyDialog == null || !this.privacyDialog.isShowing()) {
            AudioDialogQueue.enqueue(this.privacyDialog);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent calls in handleZmxyLink, routeNext and
        // jumpToMain see the newest launch data.
        this.setIntent(intent);
    }

    // Holds the activity weakly so a late domain callback does not leak it.
    private static class DomainPreparedListener implements DomainPreparedCallback {

        private final WeakReference<CyvozoLauncher> activityRef;

        DomainPreparedListener(CyvozoLauncher activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void onDomainReady() {
            // Callbacks arriving after the activity has been collected or has started finishing
            // are ignored.
            if(this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
                CyvozoLauncher activity = this.activityRef.get();
                ComponentCenter.onAppReady(activity.getApplication());
                activity.requestPermissions();
            }

        }

        public void onDomainError(Throwable e, boolean isShowDialog) {
            Log.e("CyvozoLauncher", "获取HOST配置失败：", e);
            if(this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
                // On failure the user is told the network is poor, and all app processes are
                // killed one second later.
                ToastUtils.show("网络环境较差，请稍后再试");
                this.activityRef.get().restartAppDelayed();
            }

        }

        @Override
        public void onPrepared(boolean success, boolean fromCache) {
            // A failed prepare is reported with an empty Throwable, and fromCache is passed on as
            // the isShowDialog flag.
            if(success) {
                this.onDomainReady();
            } else {
                this.onDomainError(new Throwable(""), fromCache);
            }

        }
    }
}
