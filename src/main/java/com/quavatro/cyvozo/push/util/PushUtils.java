/*
 * Static helpers for device detection, push-event delivery and notification settings.
 * getRomManufacturer supplies the brand string that isPushSupported matches against fixed
 * substrings for each vendor push type. sendReceiverBroadcast packs an event type and a
 * ReceiverInfo into an intent with a fixed action and sends it under a package-scoped permission;
 * from API 26 on it addresses each matching receiver explicitly. The settings helpers open the
 * per-app notification page on API 26 and above, and otherwise fall back to the app details page
 * or the general settings screen. DEBUG is a public global switch that both this class and
 * PushHelper read.
 */
package com.quavatro.cyvozo.push.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.quavatro.cyvozo.push.InkePushConfig;
import com.quavatro.cyvozo.push.model.InkePushType;
import com.quavatro.cyvozo.push.model.PushEventType;
import com.quavatro.cyvozo.push.model.ReceiverInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 推送工具类
 */

public class PushUtils {

    public static boolean DEBUG = false;

    /**
     * Runs the getprop shell command for the MIUI version property. Any non-empty first line gives
     * XIAOMI, whatever Build.MANUFACTURER says. Otherwise the manufacturer is returned with
     * hyphens turned into underscores and in upper case, for example OnePlus becomes ONEPLUS.
     */
    public static String getRomManufacturer() {
        String miui = "";
        BufferedReader input = null;
        Process p = null;

        try {
            p = Runtime.getRuntime().exec("getprop " + "ro.miui.ui.version.name");
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // readLine returns null when there is no output; TextUtils.isEmpty treats null as
            // empty, so the code falls through to the manufacturer.
            miui = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("DeviceUtils", "Unable to read sysprop " + "ro.miui.ui.version.name");
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {

                }
            }
            if (p != null) {
                p.destroy();
            }
        }

        // 有 MIUI 版本号则视为小米
        if (!TextUtils.isEmpty(miui)) {
            return "XIAOMI";
        }

        return Build.MANUFACTURER.replace("-", "_").toUpperCase();
    }

    /**
     * 判断是否支持该Push类型
     */
    public static boolean isPushSupported(InkePushType pushType, InkePushConfig config) {
        boolean support = false;
        // Each call starts a new getprop process, and chooseSupportedPushType can call this method
        // up to five times.
        String brand = getRomManufacturer();

        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "PushUtils Current device manufacturer: " + brand);
        }

        // There is no JPUSH case, so JPUSH always gives false. The checks use contains, so a brand
        // string only needs to include the substring.
        switch (pushType) {
            //如果是小米，就肯定用小米推
            case MIPUSH:
                support = brand.contains("XIAOMI");
                break;
            //如果是基于oppo、一加或realme的系统，就用oppo 推
            case OPPOPUSH:
                support = brand.contains("OPPO") || brand.contains("ONEPLUS")
                        || brand.contains("REALME");
                break;
            //如果是vivo 就是vivo
            case VIVOPUSH:
                support = brand.contains("VIVO");
                break;
            case MEIZUPUSH:
                support = brand.contains("MEIZU");
                break;
            case HMSPUSH:
                support = brand.contains("HUAWEI");
                break;
        }

        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "InkePushHelper isSupportPush: " + pushType + " - " + support);
        }

        return support;
    }

    /**
     * Reads the hidden SystemProperties.get method through reflection. If the property lookup or
     * the number parse fails, the value stays 0 and the result is false. A level of 11 returns
     * true and a level of 10 returns false.
     */
    public static boolean isEmuiSupported() {
        int CURRENT_API = 0;

        try {
            Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getIntMethod = SystemPropertiesClass.getDeclaredMethod("get", String.class);
            CURRENT_API = Integer.parseInt((String) getIntMethod.invoke(SystemPropertiesClass, "ro.build.hw_emui_api_level"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // EMUI API 级别大于10时支持
        return CURRENT_API <= 10 ? false : true;
    }

    /**
     * 是否安装华为帐号服务
     */
    public static boolean isHuaweiIdInstalled(Context ctx) {
        if (ctx == null) {
            return false;
        }

        PackageManager pm = ctx.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed; that
            // case is caught and gives false.
            PackageInfo pInfo = pm.getPackageInfo("com.huawei.hwid", 0);
            return pInfo == null ? false : true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 发送推送事件广播，接收方需注册 action 为 com.quavatro.cyvozo.push.intent.RECEIVE 的广播接收器
     */
    public static void sendReceiverBroadcast(Context context, PushEventType intentType, ReceiverInfo receiverInfo) {
        // A null argument is only logged, so the caller never learns that nothing was sent.
        if (context == null || intentType == null || receiverInfo == null) {
            Log.e("INKEPUSH", "push消息参数错误：content=" + context
                    + ",receiverType=" + intentType
                    + ",receiverInfo=" + receiverInfo);
            return;
        }

        Intent intent = new Intent();

        // 封装使用到的数据
        intent.putExtra("receiverType", intentType);
        intent.putExtra("receiverInfo", receiverInfo);

        intent.setAction("com.quavatro.cyvozo.push.intent.RECEIVE");
        // Below API 26, a single implicit broadcast is sent, and only receivers holding the
        // permission named after the app's package plus .permission.INKEPUSH_RECEIVE receive it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.sendBroadcast(intent, context.getPackageName() + ".permission.INKEPUSH_RECEIVE");
        } else {
            sendBroadcastToReceivers(context, intent);
        }
    }

    /**
     * Android O上，如不指定接收者，则发不出去了
     */
    private static void sendBroadcastToReceivers(Context context, Intent intent) {
        // From API 26 on, manifest receivers do not get implicit broadcasts.
        // queryBroadcastReceivers lists the manifest receivers for the action, and each gets its
        // own send with its component set. Receivers registered only at runtime are not in that
        // list.
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> broadcastReceivers = pm.queryBroadcastReceivers(intent, 0);
        for (ResolveInfo info : broadcastReceivers) {
            ComponentName receiver = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
            intent.setComponent(receiver);
            context.sendBroadcast(intent, context.getPackageName() + ".permission.INKEPUSH_RECEIVE");
        }
    }

    /**
     * 通知是否可用，ctx 为空时返回 true
     */
    public static boolean isNotificationEnabled(Context ctx) {
        // A null context counts as enabled, so callers that check it will not prompt the user.
        if (ctx == null) {
            return true;
        }

        return NotificationManagerCompat.from(ctx.getApplicationContext()).areNotificationsEnabled();
    }

    /**
     * 用户操作 提示后跳转到 通知设置页面
     */
    public static void openNotificationSettings(@NonNull Activity ctx) {
        if (ctx == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0引导
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", ctx.getPackageName());

            //以应用 uid 作为 channelId
            intent.putExtra("android.provider.extra.CHANNEL_ID", ctx.getApplicationInfo().uid);

            ctx.startActivity(intent);
        } else {
            // 其他
            openAppSettingsCompat(ctx);
        }
    }

    /**
     * Open settings for the app
     */
    private static void openAppSettingsCompat(@NonNull Activity ctx) {
        // API 22 and below go straight to general settings. Newer versions try the app details
        // page and fall back to general settings on any exception.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            openGeneralSettings(ctx);
        } else {
            try {
                openAppDetailsSettings(ctx);
            } catch (Exception e) {
                e.printStackTrace();
                openGeneralSettings(ctx);
            }
        }
    }

    /**
     * Apply Settings.ACTION_APPLICATION_DETAILS_SETTINGS
     */
    private static void openAppDetailsSettings(@NonNull Activity ctx) {
        Intent intent = new Intent();
        // NEW_TASK is added before the settings activity is started.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", ctx.getPackageName(), null));
        ctx.startActivity(intent);
    }

    /**
     * Apply Settings.ACTION_SETTINGS
     */
    private static void openGeneralSettings(@NonNull Activity ctx) {
        // Exceptions are only printed, so it is possible that no settings screen opens.
        try {
            ctx.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
