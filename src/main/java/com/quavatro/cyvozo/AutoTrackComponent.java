/*
 * Sets up automatic event tracking once the application is created and keeps its settings current
 * afterwards. onApplicationCreate fills one AutoTrackConfig from channel, HTTP, app-info and
 * service-info sources and hands it to AutoTrackManager. Login, logout and the permission-granted
 * dispatch all go through refreshConfig, which updates the same config object and pushes it to the
 * manager again. The static refreshAutoTrack works on whatever config the manager already holds,
 * so it returns without doing anything while the manager has none.
 */
package com.quavatro.cyvozo;

import android.app.Application;
import android.text.TextUtils;

import com.galleza.common.network.domain.DomainManager;
import com.quavatro.cyvozo.autotrack.AutoTrackConfig;
import com.quavatro.cyvozo.autotrack.AutoTrackConstants;
import com.quavatro.cyvozo.autotrack.AutoTrackManager;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.appinfo.AppInfoManager;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;
import com.quavatro.cyvozo.mechanism.http.HttpClient;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

/**
 * 自动埋点组件
 */
public class AutoTrackComponent extends LifeCycleComponent {
    /**
     * One config instance is shared by the first setup and every later refresh; it is changed in
     * place rather than rebuilt, so fields that refreshConfig does not touch keep the values set
     * in initAutoTrack.
     */
    AutoTrackConfig autoTrackConfig = new AutoTrackConfig();

    @Override
    public void attachApplication(Application application) {
        super.attachApplication(application);

    }

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
        initAutoTrack(application);
    }
    
    private void initAutoTrack(Application application) {
        autoTrackConfig.appid = "YOUR_APP_ID";
        autoTrackConfig.appToken = "YOUR_APP_TOKEN";
        autoTrackConfig.userToken = "YOUR_USER_TOKEN";
        autoTrackConfig.biz = "cj";

        autoTrackConfig.uid = resolveUid();
        autoTrackConfig.cv = ChannelConfig.getClientVersion();
        autoTrackConfig.lc = ChannelConfig.getLicenceId();
        autoTrackConfig.cc = ChannelConfig.getChannelCode();
        autoTrackConfig.devi = HttpClient.getInstance().getUserAgent();
        autoTrackConfig.smid = AppInfoManager.getInstance().getSmid();

        // Both URLs come from service-info keys, so their values depend on what ServiceInfoManager
        // holds when onApplicationCreate runs; refreshConfig and refreshAutoTrack read them again
        // later.
        autoTrackConfig.configUrl = ServiceInfoManager.getInstance().getConfigValue("App_HOST/bigdata/auto_upload_event");
        autoTrackConfig.uploadUrl = ServiceInfoManager.getInstance().getConfigValue("App_HOST/log/upload");
        autoTrackConfig.debuggable = false;

        AutoTrackManager.getInstance().initAutoTrack(application, autoTrackConfig);
        AppLogger.log("AutoTrackComponent initAutoTrack");
    }

    /**
     * A logged-in user is identified by the numeric user id, for example 123 becomes "123";
     * without a user the HTTP user agent is used, so this one field can hold either kind of value.
     */
    private String resolveUid() {
        return !UserManager.getInstance().hasUser() ? HttpClient.getInstance().getUserAgent() : String.valueOf(UserManager.getInstance().getUserId());
    }

    private void refreshConfig() {
        // The uid is updated on every call; the URLs and the manager are refreshed only once
        // domains are available.
        autoTrackConfig.uid = resolveUid();
        if (!DomainManager.getInstance().domainAvailable()) {
            AppLogger.log("AutoTrackComponent modifyUid:域名没初始化");
            return;
        }

        AppLogger.log("AutoTrackComponent modifyUid:域名有初始化");
        //刷新
        autoTrackConfig.configUrl = ServiceInfoManager.getInstance().getConfigValue("App_HOST/bigdata/auto_upload_event");
        autoTrackConfig.uploadUrl = ServiceInfoManager.getInstance().getConfigValue("App_HOST/log/upload");
        // uid is read again after the domain check, and the manager receives the whole object
        // rather than only the changed fields.
        autoTrackConfig.uid = resolveUid();
        AppLogger.log("AutoTrackComponent uid:"+autoTrackConfig.uid);
        AutoTrackManager.getInstance().refreshAutoTrackConfig(autoTrackConfig);
    }

    @Override
    public void onLogin() {
        super.onLogin();
        AppLogger.log("AutoTrackComponent onLogin");
        refreshConfig();
    }

    @Override
    public void onLogout() {
        super.onLogout();
        AppLogger.log("AutoTrackComponent onLogout");
        refreshConfig();
    }
    
    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        AppLogger.log("AutoTrackComponent onAppStartPermissionGranted");
        refreshConfig();
        
    }

    public static void refreshAutoTrack(){
        AutoTrackConfig autoTrackConfig = AutoTrackManager.getInstance().getAutoTrackConfig();
        if (autoTrackConfig == null) {
            return;
        }

        if (DomainManager.getInstance().domainAvailable()) {
            AppLogger.log("AutoTrackComponent modifyUid:域名有初始化");
            //刷新
            autoTrackConfig.configUrl = ServiceInfoManager.getInstance().getConfigValue("App_HOST/bigdata/auto_upload_event");
            autoTrackConfig.uploadUrl = ServiceInfoManager.getInstance().getConfigValue("App_HOST/log/upload");
        }

        //如果域名有初始过
        if (!TextUtils.isEmpty(autoTrackConfig.configUrl) && !autoTrackConfig.configUrl.contains("App_HOST")) {
            autoTrackConfig.smid = AppInfoManager.getInstance().getSmid();
            // The upload URL is also copied into the shared AutoTrackConstants field, so code
            // reading that constant sees the same value as the config.
            AutoTrackConstants.AUTO_TRACK_UPLOAD_URL = autoTrackConfig.uploadUrl;
            AutoTrackManager.getInstance().refreshAutoTrackConfig(autoTrackConfig);
        }
    }
}
