/*
 * Single-page swipe-back screen that shows a UserListView for the friend_type and user id passed
 * in its Intent. It also serves as the InkePermission callback target. Permission results go
 * through InkePermission, and a denial shows a camera-and-audio permission dialog.
 */
package com.quavatro.cyvozo.business.user.follow.ui;

import android.os.Bundle;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.user.account.ui.view.UserListView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import java.util.List;

@ActivityConfig(lightStatusBar = true, fitSystemWindow = true, immersive = true)
public class UserListActivity extends OnePageSwipebackActivity implements InkePermission.PermissionCallbacks {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void initContent() {
        // friend_type is null when the extra is absent, and userid falls back to 0. Both reach the
        // view through ViewParam.
        String stringExtra = getIntent().getStringExtra("friend_type");
        int intExtra = getIntent().getIntExtra("userid", 0);
        ViewParam viewParams = new ViewParam();
        viewParams.type = stringExtra;
        viewParams.data = Integer.valueOf(intExtra);
        showView(UserListView.class, viewParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DMGT.startIfNotAlive(this);
        // currentView is checked for null because it may not have been set before destruction.
        if (currentView != null) {
            currentView.onActivityDestroy();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        InkePermission.hasPermissions(PermissionHelper.cameraAudioPermissions);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        PermissionHelper.showPermissionDialog(this, PermissionHelper.buildCameraAndAudioTip(this), "", false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes this activity as the PermissionCallbacks receiver, so the results can come back
        // through onPermissionsGranted or onPermissionsDenied.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
