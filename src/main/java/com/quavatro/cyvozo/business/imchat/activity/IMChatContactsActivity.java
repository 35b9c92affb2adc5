/*
 * Shows IMChatListView as the single page of a swipe-back activity. initContent copies the
 * pv_enter and pv_sub intent extras into a ViewParam and passes it to showView. showView builds
 * the view through ViewFactory, adds it full size to the container, points its back button at
 * onClick, which finishes the activity, and then calls onRetry on the view. Every onDestroy also
 * calls DMGT.startIfNotAlive with this activity.
 */
package com.quavatro.cyvozo.business.imchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.wellara.chorus.R;
import com.quavatro.cyvozo.business.imchat.view.IMChatListView;
import com.quavatro.cyvozo.common.util.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.route.DMGT;

/**
 * 聊天和联系人页面。
 */
@ActivityConfig(immersive = true, transparentStatusBar = true, darkStatusBarIcons = true)
public class IMChatContactsActivity extends OnePageSwipebackActivity implements View.OnClickListener {
    private static final String TAG = IMChatContactsActivity.class.getSimpleName();


    @Override
    protected void initContent() {
        ViewParam restParam = new ViewParam();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = new Bundle();
            // getStringExtra gives null when an extra is missing, and that null is stored under
            // the same key.
            bundle.putString("pv_enter", intent.getStringExtra("pv_enter"));
            bundle.putString("pv_sub", intent.getStringExtra("pv_sub"));
            // When there is no intent, extras keeps whatever default ViewParam has.
            restParam.extras = bundle;
        }
        showView(IMChatListView.class, restParam);
    }

    @Override
    protected void showView(Class<?> cls, ViewParam restParam) {
        if (cls == null)
            return;
        // currentView is the base class's field, and later steps use it; a null class or a null
        // result from the factory leaves it without a container child.
        currentView = ViewFactory.createView(this, cls, restParam);
        if (currentView == null)
            return;
        // The -1 width and height are MATCH_PARENT, so the view fills the container.
        getContainer().addView(currentView, -1, -1);

        // 添加返回键点击事件
        View backButton = currentView.findViewById(R.id.back);
        // The created view's layout must contain R.id.back; findViewById returns null otherwise,
        // and this call would throw.
        backButton.setOnClickListener(this);

        // onRetry runs only after the view is attached and its back button is wired.
        currentView.onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs after super.onDestroy, on every destroy of this page.
        DMGT.startIfNotAlive(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {// 返回
            finish();
        }
    }




}
