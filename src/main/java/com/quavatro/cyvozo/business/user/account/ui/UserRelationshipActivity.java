/*
 * Single-page activity that hosts UserRelationshipView, passes along the "from" and "type" strings
 * it was started with, and calls DMGT.startIfNotAlive when it is destroyed.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.content.Intent;
import android.os.Bundle;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.business.user.account.ui.view.UserRelationshipView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.route.DMGT;

@ActivityConfig(immersive = true, darkStatusBarIcons = true, fitsSystemWindows = true)
public class UserRelationshipActivity extends OnePageSwipebackActivity {

    private ViewParam viewParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent() {
        viewParam = new ViewParam();
        // The bundle is created even without an intent, so the view always gets non-null extras;
        // absent strings are stored as null.
        viewParam.extras = new Bundle();
        Intent intent = getIntent();
        if (intent != null) {
            viewParam.extras.putString("from", intent.getStringExtra("from"));
            viewParam.extras.putString("type", intent.getStringExtra("type"));
        }
        showView(UserRelationshipView.class, viewParam);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown on every destroy.
        DMGT.startIfNotAlive(this);
    }
}
