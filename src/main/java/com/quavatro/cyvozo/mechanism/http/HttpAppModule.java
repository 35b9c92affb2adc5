/*
 * Ties HTTP reporting to the app lifecycle callbacks inherited from LifeCycleComponent. On init it
 * fills device info, starts JLibrary unless the device is flagged as Samsung, initializes
 * DeviceInfoManager with the base context, and then sends a full device report through the
 * HttpClient singleton. The login, logout, background and foreground hooks each push the current
 * user id and token through reportUser.
 */
package com.quavatro.cyvozo.mechanism.http;

import android.app.Application;

import com.bun.miitmdid.core.JLibrary;
import com.quavatro.cyvozo.atom.DeviceInfoManager;
import com.quavatro.cyvozo.common.util.DeviceInfo;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.helper.DeviceInfoHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;

/**
 * Http组件，用于上报信息
 */

public class HttpAppModule extends LifeCycleComponent {


    @Override
    public void init(Application application) {
        super.init(application);
        DeviceInfoHelper.fillDeviceInfo();
        // JLibrary.InitEntry is skipped on Samsung devices, and any Exception it throws is printed
        // so the rest of init still runs.
        if (!DeviceInfo.isSamsung) {
            try {
                JLibrary.InitEntry(application);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // DeviceInfoManager is initialized first because reportDeviceInfo writes every field
        // through that manager's builder.
        DeviceInfoManager.getInstance().init(application.getBaseContext());
        HttpClient.getInstance().reportDeviceInfo();
    }

    @Override
    public void attach(Application application) {
        super.attach(application);
    }

    @Override
    public void onForeground() {
        super.onForeground();
        // Foreground reports only for a logged-in user. Background, login and logout report
        // unconditionally.
        if (UserManager.getInstance().isLogin()) {
            HttpClient.getInstance().reportUser();
        }
    }

    @Override
    public void onBackground() {
        super.onBackground();
        HttpClient.getInstance().reportUser();
    }

    @Override
    public void onLogin() {
        super.onLogin();
        HttpClient.getInstance().reportUser();
    }

    @Override
    public void onLogout() {
        super.onLogout();
        HttpClient.getInstance().reportUser();
    }

}
