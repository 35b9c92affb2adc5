package com.jl.common.tools.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.jl.common.tools.Logger;
import com.jl.common.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Define the permission utils
 */
public class PermissionUtils {

    /**
     * Queue of pending requests. The head entry is the one currently shown to the user.
     */
    private static volatile List<PermissionBundle> permissionsList = new ArrayList<>();
    /**
     * Keeps at most one PermissionActivity open. It is set in requestSinglePermission and cleared
     * when a result arrives.
     */
    private static volatile boolean isRequesting = false;
    /**
     * Next request code to hand out. It counts up from 100 so queued entries never share a code.
     */
    private static int nextRequestCode = 100;

    /**
     * Determine a permission granted or not in android version above M
     * if android version under M, will return true
     * @param context the context of application
     * @param permission the permission
     * @return granted or not
     */
    public static boolean hasAndroidPermission(Context context, String permission){
        // 23 is Android M. Below it, permissions are granted at install, so they always count as
        // granted here.
        return Util.getCurrentAndroidVersion() < Build.VERSION_CODES.M || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Go to application detail setting
     * @param activity the activity
     */
    public static void jumpAppSetting(Activity activity){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * Method to request android permission, as the permission will grant on callback,
     * you can't guarantee permission will be true immediately after request.
     * So you should go to get permission on the callback
     * @param activity the activity
     * @param permission the permission you want to request
     * @param permissionCallback notify the permission result
     */
    public static void requestAndroidPermission(Activity activity, String permission,
                                                PermissionCallback permissionCallback) {
        requestAndroidPermission(activity, new String[]{permission}, permissionCallback);
    }

    /**
     * Method to request android permissions, as the permission will grant on callback,
     * you can't guarantee permission will be true immediately after request.
     * So you should go to get permission on the callback
     * @param activity the activity
     * @param permissions permissions you want to request
     * @param permissionCallback notify the permission result
     */
    public static void requestAndroidPermission(Activity activity, String[] permissions,
                                                PermissionCallback permissionCallback) {
        // The one callback is shared, so it fires once per permission.
        PermissionCallback[] permissionCallbacks = new PermissionCallback[permissions.length];
        for (int i = 0; i < permissions.length ; i++) {
            permissionCallbacks[i] = permissionCallback;
        }
        requestAndroidPermission(activity, permissions, permissionCallbacks);
    }

    /**
     * Method to request android permissions, as the permission will grant on callback,
     * you can't guarantee permission will be true immediately after request.
     * So you should go to get permission on the callback
     * @param activity the activity
     * @param permissions permissions you want to request
     * @param permissionCallbacks notify the permission result, one callback per permission
     */
    public static void requestAndroidPermission(Activity activity, String[] permissions,
                                                PermissionCallback[] permissionCallbacks) {
        // Callbacks pair with permissions by index, so the lengths must match.
        if (permissionCallbacks.length != permissions.length) {
            Logger.error("JL_SDK_ERROR", "Something went wrong in Permission utils, the length of permissions is not same as callbacks, do nothing now");
            return;
        }
        // android version under M, permissions are granted without request
        if (Util.getCurrentAndroidVersion() < Build.VERSION_CODES.M){
            Logger.info("JL_SDK", "Request Permission on Device with Android version under M, grant permission without request");
            // Every permission is reported granted, with no check of the manifest.
            onResult(permissionCallbacks, true, permissions);
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (hasAndroidPermission(activity.getApplicationContext(), permissions[i])) {
                onResult(permissionCallbacks[i], true, permissions[i]);
                continue;
            }
            // A permission missing from the manifest is denied at once and never queued.
            if (!isPermissionDefine(activity, permissions[i])){
                onResult(permissionCallbacks[i], false, permissions[i]);
                Logger.error("JL_SDK_ERROR", "please define permission %s in AndroidManifest before request, will not process to request permission", permissions[i]);
                continue;
            }
            // The request code counts up from 100. For example, the first two permissions ever
            // queued get 100 and 101.
            PermissionBundle permissionBundle = new PermissionBundle(permissions[i],
                    nextRequestCode++, permissionCallbacks[i]);
            permissionsList.add(permissionBundle);
        }
        // Only the head is started here. Later entries are started one at a time from
        // onRequestPermissionsResult.
        requestSinglePermission(activity);
    }

    /**
     * Determine a permission define in AndroidManifest or not
     * @param activity the activity
     * @param permission the permission
     * @return permission define or not
     */
    public static boolean isPermissionDefine(Activity activity, String permission){
        try {
            // 注意，这里必须填PackageManager.GET_PERMISSIONS相关的flag
            PackageInfo pi = activity.getApplication().getPackageManager().
                    getPackageInfo(activity.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
            if (pi != null) {
                // 获取所有已经声明的权限
                String[] permissions = pi.requestedPermissions;
                // requestedPermissions is null when the manifest declares none
                if (permissions == null) {
                    return false;
                }
                //这里从应用程序Manifest中列出所有权限
                for (String perm : permissions) {
                    if (perm.equals(permission)) {
                        return true;
                    }
                }
            }else {
                Logger.error("JL_SDK", "JL_SDK PackageInfo is null, can not figure out permission define or not");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("JL_SDK", "JL_SDK can not figure out permission define or not since can not get PackageInfo from application", e);
        }
        // A missing PackageInfo or a lookup failure counts as not declared.
        return false;
    }

    /**
     * Handle permission callback
     * @param permissionCallback the callback
     * @param granted granted or not
     */
    private static void onResult(PermissionCallback permissionCallback, boolean granted, String permission) {
        onResult(new PermissionCallback[]{permissionCallback}, granted, new String[]{permission});
    }

    /**
     * Handle permission callback
     * @param permissionCallbacks the callback
     * @param granted granted or not
     */
    private static void onResult(PermissionCallback[] permissionCallbacks, boolean granted, String[] permissions) {
        // permissions must be at least as long as permissionCallbacks. Null callbacks are skipped.
        for (int i = 0; i < permissionCallbacks.length; i++) {
            if (permissionCallbacks[i] != null) {
                if (granted) {
                    permissionCallbacks[i].onGranted(permissions[i]);
                } else {
                    permissionCallbacks[i].onDenied(permissions[i]);
                }
            }
        }
    }

    /**
     * Request individual permission
     * @param activity the activity
     */
    private static void requestSinglePermission(Activity activity){
        if (permissionsList.size() ==0){
            return;
        }
        // While a request is in flight, new entries wait in the queue and are picked up after the
        // current result.
        if (isRequesting){
            return;
        }
        isRequesting = true;
        PermissionBundle permissionBundle = permissionsList.get(0);
        Logger.debug("JL_SDK", "start request permission %s, request code: %d", permissionBundle.permission, permissionBundle.requestCode);
        // The request runs through a separate proxy activity, so the caller's activity needs no
        // result handling of its own.
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra("permission_code", permissionBundle.requestCode);
        intent.putExtra("permission_request", permissionBundle.permission);
        activity.startActivity(intent);
    }

    /**
     * handle the permission request result
     * @param activity the activity
     * @param requestCode the code
     * @param permissions the permissions
     * @param results the grant result
     */
    static void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] results) {
        if (permissionsList.size() ==0){
            return;
        }
        if (permissions.length > 0){
            Logger.debug("JL_SDK", "Permission result, requestCode: %d, permission: %s", requestCode, permissions[0]);
        }
        if (results.length > 0){
            Logger.debug("JL_SDK", "grant restult %s ", results[0]);
        }
        // Find the bundle that matches the request code
        for (int i = 0; i < permissionsList.size(); i++) {
            PermissionBundle permissionBundle = permissionsList.get(i);
            // Only the first grant result is read, because each request carries a single
            // permission.
            if (permissionBundle.requestCode == requestCode) {
                // result 0 means granted
                if (results.length > 0 && results[0] == 0) {
                    onResult(permissionBundle.callback, true, permissionBundle.permission);
                    permissionsList.remove(permissionBundle);
                }else {
                    onResult(permissionBundle.callback, false, permissionBundle.permission);
                    permissionsList.remove(permissionBundle);
                }
            }
        }
        // set request has been finish
        isRequesting = false;

        if (!permissionsList.isEmpty()){
            requestSinglePermission(activity);
        }
    }

    /**
     * Stores the permission callback related information
      */
    static class PermissionBundle {
        String permission;
        PermissionCallback callback;
        int requestCode;

        PermissionBundle(String permission, int code, PermissionCallback callback) {
            this.permission = permission;
            this.requestCode = code;
            this.callback = callback;
        }
    }

    /**
     * Permission callback
     */
    public interface PermissionCallback {
        /**
         * permission granted
         * @param permission the permission granted
         */
        void onGranted(String permission);

        /**
         * permission denied
         * @param permission the permission denied
         */
        void onDenied(String permission);
    }

}
