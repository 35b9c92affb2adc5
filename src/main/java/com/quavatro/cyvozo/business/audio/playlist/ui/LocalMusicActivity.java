/*
 * Swipe-back activity that requires login and portrait orientation, and shows a single
 * LocalMusicView made by ViewFactory. Its back button finishes the activity.
 */
package com.quavatro.cyvozo.business.audio.playlist.ui;

import android.view.View;
import android.view.ViewGroup;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.wellara.chorus.R;
import com.quavatro.cyvozo.common.util.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

/**
 * 本地音乐活动
 */
@ActivityConfig(isNetworkActivity = true, needLogin = true, portraitOnly = true)
public class LocalMusicActivity extends OnePageSwipebackActivity implements View.OnClickListener {


    @Override
    protected void initContent() {
        showView(LocalMusicView.class, new ViewParam());
    }


    @Override
    protected void showView(Class<?> cls, ViewParam vp) {
        // A null class or a view that fails to build leaves the container empty; currentView is
        // still assigned, even when it is null.
        if (cls == null) {
            return;
        }

        CyvoZoBaseView view = ViewFactory.createView(this, cls, vp);
        currentView = view;
        if (view == null) {
            return;
        }

        getContainer().addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The view's layout must contain R.id.back, because the result is used without a null
        // check.
        View backBtn = view.findViewById(R.id.back);
        backBtn.setOnClickListener(this);

        view.onRetry();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }


}
