package com.wellara.chorus.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions of the chorus app and the way to their settings page.
 */
public final class PermissionConfig {
    /**
     * Needed to start: storage for songs and pictures, the microphone for singing.
     */
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };
    public static final String[] requiredPermissions = REQUIRED_PERMISSIONS;
    public static final String[] CAMERA = {Manifest.permission.CAMERA};
    /**
     * Singing: the microphone and storage for the downloaded song.
     */
    public static final String[] RECORD_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    public static final String[] RECORD_AUDIO_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    public static final String[] JOIN_CHORUS_PERMISSIONS = RECORD_PERMISSIONS;

    private static volatile boolean mediaDenied;

    private PermissionConfig() {
    }

    public static boolean isAllGranted() {
        return InkePermission.hasPermissions(REQUIRED_PERMISSIONS);
    }

    /**
     * Those of perms not granted yet, in order.
     */
    public static String[] getDeniedPermissions(String[] perms) {
        List<String> denied = new ArrayList<>();
        for (String p : perms) {
            if (!InkePermission.hasPermissions(p)) {
                denied.add(p);
            }
        }
        return denied.toArray(new String[0]);
    }

    public static String getDenyMessage() {
        return "需要存储和麦克风权限才能使用，请在设置中开启";
    }

    /**
     * Opens the app's page in the system settings.
     */
    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openPermissionSettings() {
        openSettings(ResourceUtils.getAppContext());
    }

    public static void openAppSettings() {
        openSettings(ResourceUtils.getAppContext());
    }

    /**
     * The camera or microphone was refused: singing stays off until asked again.
     */
    public static void handleMediaDenied() {
        mediaDenied = true;
    }

    public static void resetMediaRequest() {
        mediaDenied = false;
    }

}
