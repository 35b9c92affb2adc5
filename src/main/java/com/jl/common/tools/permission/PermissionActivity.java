/*
 * Runs one runtime permission request for PermissionUtils. It reads the permission name and
 * request code from the launching intent's extras and asks the system only when the permission is
 * not yet held. Every outcome goes to PermissionUtils.onRequestPermissionsResult, and then the
 * activity finishes.
 */
package com.jl.common.tools.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.jl.common.tools.Logger;

/**
 * The proxy activity for permission requests
 */
public class PermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dealPermission(getIntent().getExtras());
    }

    private void dealPermission(Bundle bundle) {
        if (bundle == null){
            return;
        }
        String permission = bundle.getString("permission_request");
        int requestCode = bundle.getInt("permission_code");
        // getInt returns 0 for an absent key, so 0 counts as missing. The denial is still
        // reported, which makes PermissionUtils clear its in-progress flag and move on to the next
        // queued request.
        if (permission == null || requestCode == 0) {
            Logger.info("JL_SDK_ERROR", "Internal error, request permission but no permission or illegal request code " +
                    "transferred");
            PermissionUtils.onRequestPermissionsResult(this, requestCode,
                    new String[]{} , new int[]{PackageManager.PERMISSION_DENIED});
            finish();
            return;
        }
        if (!PermissionUtils.hasAndroidPermission(this, permission)) {
            requestPermissions(new String[]{permission}, requestCode);
        }else {
            // permission already granted
            PermissionUtils.onRequestPermissionsResult(this, requestCode,
                    new String[]{permission} , new int[]{PackageManager.PERMISSION_GRANTED});
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Passing this activity lets PermissionUtils launch the next queued request from it before
        // this one finishes.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        finish();
    }
}
