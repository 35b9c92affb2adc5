/*
 * Shows HomeSecondBroadView as the only page of a swipe-back, full-screen activity: initContent
 * passes the view class to showView with a null second argument, and onDestroy adds nothing to the
 * base teardown.
 */
package com.quavatro.cyvozo.business.main.home.ui;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.business.main.home.ui.view.HomeSecondBroadView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

@ActivityConfig(swipeBack = true, fullScreen = true)
public class HomeBroadCastActivity extends OnePageSwipebackActivity {
	@Override
	protected void initContent() {
		showView(HomeSecondBroadView.class, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
