/*
 * Opens HomeRecentView as the only page of a swipe-back, full-screen, translucent activity:
 * initContent hands the view class to showView with a null second argument, while onCreate and
 * onDestroy only defer to the base class.
 */
package com.quavatro.cyvozo.business.main.home.ui;

import android.os.Bundle;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.business.main.home.ui.view.HomeRecentView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

@ActivityConfig(swipeBack = true, fullScreen = true, translucent = true)
public class HomeRecentActivity extends OnePageSwipebackActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initContent() {
		showView(HomeRecentView.class, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
