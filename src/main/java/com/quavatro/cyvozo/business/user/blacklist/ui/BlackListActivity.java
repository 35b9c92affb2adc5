/*
 * Hosts the blacklist screen. ActivityConfig asks for an immersive window with a dark status bar
 * that fits system windows. initContent shows a BlackListView with no extra argument, and onCreate
 * and onDestroy only defer to the base class.
 */
package com.quavatro.cyvozo.business.user.blacklist.ui;

import android.os.Bundle;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.business.user.blacklist.ui.view.BlackListView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

@ActivityConfig(immersive = true, darkStatusBar = true, fitsSystemWindows = true)
public class BlackListActivity extends OnePageSwipebackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent() {
        this.showView(BlackListView.class, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
