package com.quavatro.cyvozo.business.main.notification;

import android.os.Bundle;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;

/**
 * The interaction-notification screen (likes, comments, replies, mentions on the user's feeds):
 * it holds NotificationListFragment, whose title bar closes it. Started with no extras.
 */
@ActivityConfig(darkStatusBar = true)
public class NotificationActivity extends CyvoZoBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new NotificationListFragment())
                    .commit();
        }
    }
}
