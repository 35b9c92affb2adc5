/*
 * Opens a swipe-back page whose only content is SearchPkRoomView, with a transparent, light status
 * bar and system-window fitting set by the annotation.
 */
package com.quavatro.cyvozo.business.room.pk.ui.activity;

import android.view.WindowManager;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.business.room.pk.ui.view.SearchPkRoomView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

@ActivityConfig(transparentStatusBar = true, fitsSystemWindows = true, lightStatusBar = true)
public class SearchPkRoomActivity extends OnePageSwipebackActivity {
    @Override
    protected void initContent() {
        // The keyboard stays hidden when the page opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        showView(SearchPkRoomView.class, null);
    }
}
