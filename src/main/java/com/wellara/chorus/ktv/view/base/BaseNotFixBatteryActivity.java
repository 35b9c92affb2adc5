package com.wellara.chorus.ktv.view.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the chorus app's screens: a fragment activity with a main-thread handler for work
 * posted after results (camera, crop) come back.
 */
public class BaseNotFixBatteryActivity extends FragmentActivity {
    protected final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
