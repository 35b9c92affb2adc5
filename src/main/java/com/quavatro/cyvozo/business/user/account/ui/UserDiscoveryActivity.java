/*
 * Activity host, configured as immersive with a light status bar and swipe-back, whose only
 * content is a DiscoveryView page shown with an empty ViewParam.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.business.user.account.ui.view.DiscoveryView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

@ActivityConfig(immersive = true, lightStatusBar = true, swipeBack = true)
public class UserDiscoveryActivity extends OnePageSwipebackActivity {
    @Override
    protected void initContent() {
        showView(DiscoveryView.class, new ViewParam());
    }
}
