package com.quavatro.cyvozo.business.room.pk.ui.activity;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.business.room.pk.ui.view.SearchPkRoomView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

@ActivityConfig(transparentStatusBar = true, fitsSystemWindows = true, lightStatusBar = true)
public class SearchPkRoomActivity extends OnePageSwipebackActivity {
    @Override
    protected void initContent() {
        // 2 is SOFT_INPUT_STATE_HIDDEN, so the keyboard stays hidden when the page opens.
        getWindow().setSoftInputMode(2);
        showView(SearchPkRoomView.class, null);
    }
}
