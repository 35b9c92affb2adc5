/*
 * Single-page activity that only hosts UserNotifyViewImpl with no parameters; onCreate and
 * onDestroy add nothing beyond the base class.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.os.Bundle;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.business.user.account.ui.view.UserNotifyViewImpl;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

@ActivityConfig(immersive = true, darkStatusBarIcons = true, fitsSystemWindows = true)
public class UserSettingMsgNoDisturbActivity extends OnePageSwipebackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent() {
        // A null parameter means the view gets no extras from this activity.
        showView(UserNotifyViewImpl.class, null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
