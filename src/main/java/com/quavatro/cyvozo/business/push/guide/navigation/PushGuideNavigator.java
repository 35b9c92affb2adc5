package com.quavatro.cyvozo.business.push.guide.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.quavatro.cyvozo.push.util.PushUtils;

/**
 * Where the push guides (dialog, chat top bar) send the user to turn notifications on.
 */
public class PushGuideNavigator {

    /**
     * Opens the app's notification settings: through PushUtils from an Activity; from any other
     * context in a new task (the app's notification page on Android 8.0+, else its details page).
     */
    public static void openNotificationSettings(Context context) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            PushUtils.openNotificationSettings((Activity) context);
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
