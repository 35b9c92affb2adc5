/*
 * Groups runtime-permission sets and helpers for checking them and asking the user about them. The
 * static arrays name permission groups; the tip builders read fixed positions in them and build a
 * prompt that names only the permissions not yet granted. filterDeniedPermissions narrows a
 * requested set to the missing ones. When the user must grant permissions by hand,
 * showPermissionDialog leads to the app's system settings page.
 */
package com.quavatro.cyvozo.mechanism.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /**
     * These arrays are public and not final, so callers share and could change them; the tip
     * builders depend on their element order.
     */
    public static String[] storagePhonePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    public static String[] cameraAudioPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    public static String[] audioPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO
    };

    public static String[] cameraPermission = new String[]{
            Manifest.permission.CAMERA
    };

    public static String[] recordAudioPermission = new String[]{
            Manifest.permission.RECORD_AUDIO
    };

    public static String[] noPermissions = new String[]{};

    public static String[] storageAudioPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    public static String[] cameraStoragePermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static String[] storagePermission = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean isRuntimePermissionSupported() {
        // Runtime permissions exist from API 23 (Marshmallow); below that, permissions are granted
        // at install time.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static String buildCameraAndAudioTip(Context context) {
        // The message starts with a localized prefix and gains one segment per missing permission,
        // always ending with the same closing phrase; with nothing missing it is just the prefix
        // plus that phrase.
        String message = ContextUtils.getString(R.string.apply_for_permission);

        // Position 0 is CAMERA and position 1 is RECORD_AUDIO, so reordering
        // cameraAudioPermissions would mislabel the segments.
        if (!InkePermission.hasPermission(cameraAudioPermissions[0])) {
            message += "相机权限，";
        }

        if (!InkePermission.hasPermission(cameraAudioPermissions[1])) {
            message += "录音权限，";
        }

        return message + "请允许";
    }

    public static String buildAudioTip(Context context) {
        String message = ContextUtils.getString(R.string.apply_for_permission);
        if (!InkePermission.hasPermission(recordAudioPermission[0])) {
            message += "录音权限，";
        }
        return message + "请允许";
    }

    public static String buildStorageTip() {
        String message = ContextUtils.getString(R.string.apply_for_permission);
        if (!InkePermission.hasPermission(storagePermission[0])) {
            message += "存储空间权限，";
        }
        return message + "请允许";
    }

    public static String buildCameraTip(Context context) {
        String message = ContextUtils.getString(R.string.apply_for_permission);

        if (!InkePermission.hasPermission(cameraPermission[0])) {
            message += "相机权限，";
        }

        return message + "请允许";
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI with this app's package name makes the system open this app's details
        // page.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        ActivityLauncher.startActivity(context, intent);
    }

    public static void showPermissionDialog(final Activity context, String message, String title, final boolean shouldFinish) {
        // Not cancelable, so only the two buttons can close it. The negative button may finish the
        // activity first, and the positive one opens the settings page.
        new IkAlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("取消", (dialog1, which) -> {
                    if (shouldFinish) {
                        context.finish();
                    }
                    dialog1.cancel();
                })
                .setPositiveButton("确定", (dialog12, which) -> {
                    openAppSettings(context);
                    dialog12.cancel();
                }).create().show();
    }

    /**
     * 过滤拒绝权限的权限
     */
    public static String[] filterDeniedPermissions(Context context, String[] permissions) {
        if (!isRuntimePermissionSupported()) {
            // Before API 23 this returns null rather than an empty array, so callers must check
            // for null.
            return null;
        }

        List<String> permissionList = new ArrayList<>();
        // Keeps the input order and only the entries not yet granted; if all are granted the
        // result is an empty array.
        for (int i = 0; i < permissions.length; i++) {
            if (!InkePermission.hasPermission(permissions[i])) {
                permissionList.add(permissions[i]);
            }
        }
        String[] deniedPermissions = permissionList.toArray(new String[permissionList.size()]);
        for (int k = 0; k < deniedPermissions.length; k++) {



        }
        return deniedPermissions;

    }

    public static boolean hasStoragePhonePermissions() {
        return InkePermission.hasPermissions(storagePhonePermissions);
    }
}
