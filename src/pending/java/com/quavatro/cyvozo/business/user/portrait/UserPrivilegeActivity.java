/*
 * Swipe-back activity whose only page is UserPrivilegeView. It passes on the launching intent's
 * extras and a fixed type.
 */
package com.quavatro.cyvozo.business.user.portrait;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.business.user.portrait.view.UserPrivilegeView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

/**
 * 用户认证与精彩头像页面
 *
 */
@ActivityConfig(immersive = true, lightStatusBar = true, swipeBack = true)
public class UserPrivilegeActivity extends OnePageSwipebackActivity {

    @Override
    protected void initContentView() {
        ViewParam param = new ViewParam();
        param.extras = super.getIntent().getExtras();
        // The view reads this type to choose its first tab; "verify_type" opens the first one.
        param.type = "verify_type";
        showPage(UserPrivilegeView.class, param);
    }
}
