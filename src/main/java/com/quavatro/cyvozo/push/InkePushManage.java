/*
 * Static front for a PushHelper singleton and PushUtils. Init, push type, token, config and
 * unregister calls pass straight through to PushHelper. The isSupport methods wrap vendor SDK
 * checks and turn any Exception into false after printing its stack trace.
 */
package com.quavatro.cyvozo.push;

import android.app.Activity;
import android.content.Context;

import com.heytap.msp.push.HeytapPushManager;
import com.quavatro.cyvozo.push.util.PushUtils;
import com.quavatro.cyvozo.push.model.InkePushType;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.vivo.push.PushClient;

public class InkePushManage {

    public static void init(Context context, InkePushConfig config) {
        // Must run before the type, token and config getters are expected to return set values,
        // since they only read from the same PushHelper instance.
        PushHelper.getInstance().init(context, config);
    }

    public static InkePushType getPushType() {
        return PushHelper.getInstance().getPushType();
    }

    public static String getPushToken() {
        return PushHelper.getInstance().getToken();
    }

    public static String getJPushToken() {
        return PushHelper.getInstance().getJpushToken();
    }

    public static void setDebugMode(boolean isOpen) {
        // A process-wide static flag; it gates the debug logging in InkeBasePushReceiver.
        PushUtils.DEBUG = isOpen;
    }

    public static InkePushConfig getPushConfig() {
        return PushHelper.getInstance().getConfig();
    }

    /**
     * Unregisters the vendor push only; JPush stays registered. false also clears the push type.
     */
    public static void unregister(boolean unbindToken) {
        PushHelper.getInstance().unregister(unbindToken);
    }

    public static boolean isSupportOPush() {
        try {
            // Any Exception from the vendor check, such as a failure inside the SDK, gives false
            // rather than reaching the caller.
            return HeytapPushManager.isSupportPush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isSupportVPush(Context context) {
        try {
            return PushClient.getInstance(context).isSupport();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isSupportMZPush(Context context) {
        try {
            // Meizu support is judged only by whether the device brand is Meizu.
            return MzSystemUtils.isBrandMeizu(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isNotificationEnabled(Context context) {
        // Both helpers here only forward to PushUtils, which does the check and opens the settings
        // screen.
        return PushUtils.isNotificationEnabled(context);
    }

    public static void openPushSwitch(Activity activity) {
        PushUtils.openNotificationSettings(activity);
    }

}
