/*
 * Invisible activity that handles a Huawei notification click: it reads the "data" extra from its
 * launch intent, passes it to PushHelper as an HMSPUSH click and finishes at once. On Android 8.0
 * only, if its theme is translucent or floating, it clears the requested screen orientation by
 * reflection and ignores later orientation requests, because that release does not allow a fixed
 * orientation for such activities.
 */
package com.quavatro.cyvozo.push.platform.hms;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.quavatro.cyvozo.push.PushHelper;
import com.quavatro.cyvozo.push.util.PushUtils;
import com.quavatro.cyvozo.push.model.InkePushType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HuaWeiPushDispatcher extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 判断当前版本是否8.0
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            Log.i("INKEPUSH", "onCreate fixOrientation when Oreo, result = " + resetOrientation());
        }

        super.onCreate(savedInstanceState);

        // 去掉标题栏
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // A null intent means there is no payload, so the activity just closes without notifying
        // PushHelper.
        Intent intent = getIntent();
        if (intent == null) {
            // 收到的消息为null
            finishActivity();
            return;
        }

        // msg is null if the extra is absent and is passed on as is.
        String msg = intent.getStringExtra("data");

        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "HuaWeiPushDispatcher onNotificationMessageClicked is called. " + msg);
        }
        PushHelper.getInstance().onNotifyClick(this, msg, InkePushType.HMSPUSH);

        finishActivity();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // 通过配置的透明主题判断当前Activity是否是透明的
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            Log.i("INKEPUSH", "avoid calling setRequestedOrientation when Oreo.");
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * Posts finish to the UI thread; when the call is already on that thread, runOnUiThread runs
     * it immediately.
     */
    public void finishActivity() {
        // 本类为免启动界面处理消息通知点击事件，收到消息点击事件后需要立即finish
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Reads the internal Window styleable array by reflection, resolves it against this activity's
     * theme and asks the hidden ActivityInfo.isTranslucentOrFloating about the result. Any
     * reflection failure is printed and yields false, so the activity is then treated as opaque.
     */
    private boolean isTranslucent() {
        boolean translucent = false;
        try {
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            Field Window = styleableClass.getField("Window");
            int[] ints = (int[]) Window.get(null);
            TypedArray typedArray = obtainStyledAttributes(ints);
            try {
                Method isTranslucentOrFloating = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                        TypedArray.class);
                isTranslucentOrFloating.setAccessible(true);
                // 判断当前Activity是否是透明的，如果是透明的则不能调用setRequestedOrientation
                translucent = (Boolean) isTranslucentOrFloating.invoke(null, typedArray);
                isTranslucentOrFloating.setAccessible(false);
            } finally {
                // Recycled in finally so the TypedArray is released even if the invoke throws.
                typedArray.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return translucent;
    }

    /**
     * Overwrites screenOrientation in the activity's private mActivityInfo with UNSPECIFIED. It
     * returns false, leaving the orientation untouched, if the field cannot be reached.
     */
    private boolean resetOrientation() {
        try {
            Field activityInfo = Activity.class.getDeclaredField("mActivityInfo");
            activityInfo.setAccessible(true);
            ActivityInfo info = (ActivityInfo) activityInfo.get(this);
            // 通过反射直接将Activity的mActivityInfo的screenOrientation设为未指定
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            activityInfo.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
