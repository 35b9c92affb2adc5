/*
 * Activity base that adds Android 8.0 orientation handling, floating-view toggling and a
 * notification path for starting an activity from the background. Oreo throws when a translucent
 * or floating activity requests a fixed orientation. Before super.onCreate, the class therefore
 * checks the window style by reflection and, if it matches, resets the stored screen orientation
 * to unspecified. setRequestedOrientation is ignored for such activities on that version. The
 * notification methods wrap an Intent in a PendingIntent and post it on a high-importance channel.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;

import com.galleza.common.ui.app.IkCompatActivity;
import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.logger.AppLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@ActivityConfig(applyTheme = true, applyStatusBar = true)
public class CyvozoBaseFloatingViewActivity extends IkCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only API 26 exactly is handled; the orientation must be cleared before super.onCreate,
        // because that call applies it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                boolean result = fixOrientation();
                AppLogger.info("onCreate fixOrientation when Oreo, result = " + result);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26, orientation requests from a translucent or floating activity are dropped and
        // logged instead of passed to the platform.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                AppLogger.info("avoid calling setRequestedOrientation when Oreo.");
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    protected void showFloatingView() {
        // Both calls act on the FloatingViewManager singleton, so they affect the floating view
        // for the whole app, not just this activity.
        FloatingViewManager.getInstance().setEnabled(true);
    }

    protected void hideFloatingView() {
        FloatingViewManager.getInstance().setEnabled(false);
        FloatingViewManager.getInstance().dismiss();
    }

    /**
     * 适配8.0后台弹notification
     *
     * @param context
     * @param intent
     * @param title
     */
    public void fitStartActivityFromBackGround(Context context, Intent intent, String title) {
        try {
            // The current time cast to int serves as the request code, so separate calls get
            // different PendingIntents, and FLAG_UPDATE_CURRENT refreshes extras when a code
            // repeats.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System
                    .currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The notification id is taken from a second clock read, so it can differ from the
            // request code above.
            fitStartActivityFromBackGround(context, (int) System.currentTimeMillis(),
                    pendingIntent, title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fitStartActivityFromBackGround(Context context, int notifyId, PendingIntent
            pendingIntent, String title) {
        try {
            // The channel id comes from a string resource and is reused as the notification title;
            // the user-facing text goes in the content text and ticker.
            String channelId = ContextUtils.getApplication().getResources().getString(R.string.inke_name_lib);
            NotificationChannel channel = new NotificationChannel(channelId, "后台启动",
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) ContextUtils
                    .getContext().getSystemService(Context
                    .NOTIFICATION_SERVICE);
            // Creating a channel that already exists keeps the existing one, so repeated calls are
            // harmless; NotificationChannel and this Builder constructor need API 26.
            manager.createNotificationChannel(channel);
            manager.notify(notifyId, new Notification.Builder(context, channelId)
                    .setTicker(title)
                    .setContentTitle(channelId)
                    .setContentText(title)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true).build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the internal Window styleable array by reflection and asks
            // ActivityInfo.isTranslucentOrFloating about this activity's theme; any reflection
            // failure leaves the result false.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window")
                    .get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            try {
                Method m = ActivityInfo.class.
                        getMethod("isTranslucentOrFloating",
                                TypedArray.class);
                m.setAccessible(true);
                isTranslucentOrFloating = (boolean) m.invoke(null, ta);
                m.setAccessible(false);
            } finally {
                // The TypedArray is recycled even if the reflective call throws.
                ta.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    private boolean fixOrientation() {
        try {
            // Changes the screenOrientation of this activity's own mActivityInfo field by
            // reflection; it returns false, with the orientation unchanged, if the field cannot be
            // reached.
            Field field = Activity.class.
                    getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
