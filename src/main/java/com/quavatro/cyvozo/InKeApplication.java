/*
 * Starts the application in two stages and holds back most of the setup until privacy consent is
 * given. attachBaseContext installs the Rx scheduler hooks and runs ComponentCenter's first phase.
 * onCreate initializes MMKV and the domain manager, then either starts the startup SDK and stops
 * when the privacy terms are not agreed, or goes on to networking, WebView setup, lifecycle
 * registration and, once domains are available, onAppReady. Results of domain requests are
 * reported as host tracking events.
 */
package com.quavatro.cyvozo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.galleza.common.network.domain.DomainConfig;
import com.galleza.common.network.domain.DomainManager;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.concurrent.ExecutorPools;
import com.quavatro.cyvozo.base.utils.rx.SchedulerHooks;
import com.quavatro.cyvozo.business.commercial.launcher.privacy.PrivacyPrefs;
import com.quavatro.cyvozo.business.login.ui.onekey.JVerifyHelper;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;
import com.quavatro.cyvozo.mechanism.helper.AppStateHelper;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHostsNetMoni;
import com.quavatro.cyvozo.network.http.NetworkInitializer;
import com.quavatro.cyvozo.tracker.Trackers;
import com.startup.sdk.core.SdkBootstrap;
import com.startup.sdk.core.SdkStarter;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import java.util.List;

import de.greenrobot.event.EventBus;

public class InKeApplication extends BaseInkeApplication {
    static {
        // Runs once, when the class is loaded, before attachBaseContext.
        SdkBootstrap.init();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // A failure to install the scheduler hooks is ignored, so startup continues.
        try {
            SchedulerHooks.install();
        } catch (Exception e) {
        }

        ContextUtils.init((Context) this);
        // Gets the base context because this runs before onCreate; ComponentCenter's later phases
        // receive the Application.
        ComponentCenter.initComponents(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MMKV.initialize(this, MMKVLogLevel.LevelInfo);


        // 域名
        DomainConfig config = new DomainConfig.Builder()
                .addParam("key", "key_ypcg_all")
                .setApiPath("/api/appconfig/get_raw")
                .setDomains(
                        "203.0.113.1",
                        "203.0.113.2",
                        "203.0.113.3",
                        "203.0.113.4"
                )
                .setDevelopEnv(ChannelConfig.isTestServer())
                .setLoggable(ChannelConfig.isTestServer())
                .setRequestCallback((ip, statusCode, duration, message) -> reportHostStat(ip, statusCode, duration, message))
                .build();
        // Domain resolution is set up before the privacy check, so it runs even when the terms are
        // not yet agreed. The callback passes each request's host, status and duration to
        // reportHostStat.
        DomainManager.getInstance().init(this, config);
        // 工具初始化
        if (AppStateHelper.isDebugMode()) {
            EventBus.builder()
                    .logSubscriberExceptions(true)
                    .logNoSubscriberMessages(false)
                    .executorService(ExecutorPools.mainSupplier.get())
                    .installDefaultEventBus();
        }

        // 获取用户隐私信息的系统授权
        if (!PrivacyPrefs.Companion.isAgreed()) {
            // Without consent the SDK is still started, but networking, lifecycle registration and
            // onAppReady are skipped for this launch.
            SdkStarter.start();
            return;
        }
        NetworkInitializer.init(null, this);
        JVerifyHelper.initSdk(this);
        configureWebViewDir(this);
        ComponentCenter.registerLifecycle(this);
        // If domains are not yet available, onAppReady is not called here, and components get no
        // onApplicationCreate from this path.
        if (DomainManager.getInstance().domainAvailable()) {
            AppLogger.log("secretUrl：*********ComponentCenter.onAppReady********");
            ComponentCenter.onAppReady(this);
        }
        SdkStarter.start();
    }

    // 非默认进程使用独立的 WebView 数据目录
    private void configureWebViewDir(Context context) {
        if (context == null) {
            return;
        }

        // From Android 9 one WebView data directory cannot be shared by several processes, so each
        // non-default process gets its own suffix; this must happen before that process first uses
        // a WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = findProcessName(context);
            if (!ContextUtils.getProcessName().equals(processName)) {//判断不等于默认进程名称
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    /**
     * Matches this process's pid against the running app processes. Returns null when the context
     * is null, when the list is null, or when no entry matches.
     */
    public String findProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager activityManager = (ActivityManager) context.
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.
                getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                int pid = android.os.Process.myPid();
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onTerminate() {
        // Components terminate before the framework's onTerminate; Android calls onTerminate only
        // in emulated process environments, never on a production device.
        ComponentCenter.terminateComponents();
        super.onTerminate();
        UserViewUtils.postEvent3023();
    }

    private static void reportHostStat(String host, int code, long cost, String exceptionMsg) {
        // An empty host is dropped. Events are sent at once when the tracker has a config, and
        // otherwise wait in TrackHostQueue.
        if (TextUtils.isEmpty(host)) return;
        TrackHostsNetMoni event = new TrackHostsNetMoni();
        event.duration = cost;
        event.statusCode = code;
        event.ip = host;
        if (Trackers.getInstance().getTrackerConfig() != null)
            Trackers.getInstance().sendTrackData(event);
        else
            TrackHostQueue.INSTANCE.enqueue(event);
    }
}
