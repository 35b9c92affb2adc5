/*
 * Hosts the phone-info editing screen: it inflates the layout, looks up the PhoneInfoEditView and
 * calls its onViewHidden right after creation. It is also the permission callback target. System
 * permission results are forwarded to InkePermission with this activity as the receiver, and the
 * outcome comes back through onPermissionsGranted or onPermissionsDenied. A denial opens a dialog
 * using the photo-permission request text, while a grant does nothing here.
 */
package com.quavatro.cyvozo.business.login.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.galleza.common.ui.app.annotation.ScreenStyle;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.login.ui.view.PhoneInfoEditView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;

import java.util.List;

@ScreenStyle(immersive = true, lightStatusBar = true, fitsSystemWindows = true)
public class PhoneInfoEditActivity extends CyvoZoBaseActivity implements InkePermission.PermissionCallbacks {


    private PhoneInfoEditView editView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_info_edit);

        // The cast assumes the edit_view id in activity_phone_info_edit is a PhoneInfoEditView,
        // otherwise onCreate throws ClassCastException.
        editView = (PhoneInfoEditView) findViewById(R.id.edit_view);
        editView.onViewHidden();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Left empty, so a grant causes no extra action in the activity.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        PermissionHelper.showPermissionDialog(this, ContextUtils.getString(R.string.apply_for_photo_permission), "", true);
    }

    /**
     * Passing this as the callback is what routes the system result back into onPermissionsGranted
     * or onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // Swallows the back key so the page can't be left before editing is done
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back return false, and super.onKeyDown is never called, so the base
        // activity's key handling is skipped for every key.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
