/*
 * Handles a tap on an OPPO push notification: the activity reads the "data" extra from its launch
 * intent, passes it to PushHelper's click handler tagged OPPOPUSH, then finishes without showing
 * any content. On Android 8.0 only, when the window theme is translucent or floating, it clears
 * the declared screen orientation by reflection before super.onCreate and drops later
 * setRequestedOrientation calls, because that release throws when such an activity fixes its
 * orientation. isTranslucent reads the theme's Window attributes and asks ActivityInfo's hidden
 * check, and resetOrientation edits the Activity's private ActivityInfo.
 */
package com.quavatro.cyvozo.push.platform.oppo;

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

public class OppoPushDispatcher0 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate, where 8.0 performs its orientation check; the reset
        // result is only logged, so a failed reset does not stop the rest of onCreate.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()){
            boolean success = resetOrientation();
            Log.i("INKEPUSH","onCreate fixOrientation when Oreo, result = " + success);
        }

        super.onCreate(savedInstanceState);


        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();

        // A null intent leaves nothing to dispatch, so the activity just closes.
        if (intent == null) {
            finishActivity();
            return;
        }

        // When the extra is absent this is null, and that null is passed on to onNotifyClick
        // unchanged.
        String data = intent.getStringExtra("data");

        if(PushUtils.DEBUG){
            Log.d("INKEPUSH","OppoPushDispatcher0 onNotificationMessageClicked is called. " + data);
        }

        PushHelper.getInstance().onNotifyClick(this,data, InkePushType.OPPOPUSH);

        finishActivity();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // This is the same condition as in onCreate, so on 8.0 with a translucent theme the
        // orientation stays unspecified for the whole life of the activity.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()){
            Log.i("INKEPUSH","avoid calling setRequestedOrientation when Oreo.");
            return ;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Called from onCreate, which already runs on the UI thread, so runOnUiThread runs finish
     * right away.
     */
    public void finishActivity(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Returns false whenever any reflective step throws, because the catch keeps the default; the
     * TypedArray is recycled in finally even if invoke fails.
     */
    private boolean isTranslucent(){
        boolean isTranslucent = false;
        try {
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            Field windowStyleable = styleableClass.getField("Window");
            int[] values = (int[])windowStyleable.get(null);
            TypedArray ta = obtainStyledAttributes(values);
            try {
                Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
                method.setAccessible(true);
                isTranslucent = (boolean)method.invoke(null, ta);
                method.setAccessible(false);
            } finally {
                ta.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isTranslucent;
    }

    /**
     * Only this instance's ActivityInfo is changed; returns false if any reflective access throws,
     * leaving the orientation as declared.
     */
    private boolean resetOrientation(){
        try {
            Field activityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            activityInfoField.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) activityInfoField.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            activityInfoField.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

}
