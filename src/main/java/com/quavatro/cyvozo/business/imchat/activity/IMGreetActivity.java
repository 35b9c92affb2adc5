/*
 * Shows IMGreetListView as the single page of a swipe-back activity. initContent copies the
 * pv_enter and pv_sub intent extras into a ViewParam and passes it to showView. showView builds
 * the view through ViewFactory, adds it full size to the container, sends its back button to
 * onClick, which finishes the activity, and only then calls onRetry on the view.
 */
package com.quavatro.cyvozo.business.imchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.wellara.chorus.R;
import com.quavatro.cyvozo.business.imchat.view.IMGreetListView;
import com.quavatro.cyvozo.common.util.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

/**
 * 私信欢迎语
 */
@ActivityConfig(immersive = true, transparentStatusBar = true, darkStatusBarIcons = true)
public class IMGreetActivity extends OnePageSwipebackActivity implements View.OnClickListener {
    private static final String TAG = IMGreetActivity.class.getSimpleName();
    IMGreetListView listView;


    @Override
    protected void initContent() {
        ViewParam restParam = new ViewParam();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = new Bundle();
            bundle.putString("pv_enter", intent.getStringExtra("pv_enter"));
            bundle.putString("pv_sub", intent.getStringExtra("pv_sub"));
            // Missing extras are stored as null; without an intent, extras keeps the ViewParam
            // default.
            restParam.extras = bundle;
        }
        showView(IMGreetListView.class, restParam);
    }

    @Override
    protected void showView(Class<?> cls, ViewParam restParam) {
        if (cls == null)
            return;
        currentView = ViewFactory.createView(this, cls, restParam);
        if (currentView == null)
            return;
        // The -1 arguments are MATCH_PARENT, so the list fills the container.
        getContainer().addView(currentView, -1, -1);

        // 添加返回键点击事件
        View backButton = currentView.findViewById(R.id.back);
        // The list view's layout must contain R.id.back; findViewById returns null otherwise, and
        // this call would throw.
        backButton.setOnClickListener(this);

        // onRetry is called only once the view is attached and wired.
        currentView.onRetry();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {// 返回
            finish();
        }
    }
}
