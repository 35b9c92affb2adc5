/*
 * Opened with an APK path and a notification id, it makes sure the app may install packages, then
 * hands the file to the system installer and closes. On API 26 and above it first asks for the
 * install grant (request 1000). If refused, it opens this app's unknown-sources settings page
 * (request 66), and a RESULT_OK return from there leads to the install. The outcome goes out on
 * EventBus as a DownloadProgressEvent: 5 once the installer has been started, 4 on refusal or
 * error. The two fields are read from the intent in onCreate and used by every later callback.
 */
package com.quavatro.cyvozo.appupdate.ui;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.appupdate.event.DownloadProgressEvent;
import com.quavatro.cyvozo.base.ui.toast.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppUtils;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.push.handler.InkeNotificationManager;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;

import de.greenrobot.event.EventBus;

import java.io.File;

public class InstallPackageActivity extends CyvoZoBaseActivity {

    private String apkPath;
    private int notificationId;

    /**
     * The extra keys must match those read in onCreate; passing 0 as notificationId means no
     * finish notification is shown.
     */
    public static void start(Context context, String apkPath, int notificationId) {
        Intent intent = new Intent(context, InstallPackageActivity.class);
        intent.putExtra("NOTIFICATION_ID", notificationId);
        intent.putExtra("KEY_APK_PATH", apkPath);
        ActivityLauncher.start(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_install_package);
        apkPath = getIntent().getStringExtra("KEY_APK_PATH");
        // A missing extra defaults to 0, which later makes showInstallFinishNotification return
        // early.
        notificationId = getIntent().getIntExtra("NOTIFICATION_ID", 0);
        // On API 26 and above, installing unknown packages needs this per-app grant. Below that,
        // the installer opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                installApk(this, apkPath);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 1000);
            }
        } else {
            installApk(this, apkPath);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            // An empty grantResults, as when the request is interrupted, is handled the same as a
            // denial and leads to the settings screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                installApk(this, apkPath);
            } else {
                // The package: URI scopes the settings page to this app; its result comes back to
                // onActivityResult with code 66.
                Intent selfPermissionIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                startActivityForResult(selfPermissionIntent, 66);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 66) {
            if (resultCode == RESULT_OK) {
                Logger.info("InstallPackageActivity_授权成功");
                installApk(this, apkPath);
            } else {
                //未授权则不进行安装，发送action为4的进度事件
                EventBus.getDefault().post(new DownloadProgressEvent(4, 0));
                ToastUtil.show("请授予安装权限再进行安装");
                // The activity closes without installing; the dialog listening for action 4
                // restores its retry button.
                finish();
            }
        }
    }

    /**
     * Builds a VIEW intent with the APK MIME type and starts it, so the system package installer
     * opens the file.
     */
    private void installApk(Context context, String apkPath) {
        try {
            Logger.info("InstallPackageActivity_autoInstallApk");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//在Android7.0（API 24）中，不能使用传递file://的URI跨包去其他应用（如相机）,请使用FileProvider
                // The installer runs in another app, so it needs this read grant on the content
                // URI to open the file.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority must be the package name plus ".fileProvider" and match the
                // FileProvider declared for the app; if it or the path is not configured,
                // getUriForFile throws and the catch posts action 4.
                data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(apkPath));
            } else {
                data = Uri.fromFile(new File(apkPath));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            // The notification is posted before the installer starts, so it appears even though
            // this activity finishes right after.
            showInstallFinishNotification();
            ActivityLauncher.start(context, intent);
            // Action 5 tells the forced-update dialog the installer has been launched.
            EventBus.getDefault().post(new DownloadProgressEvent(5, 0));
            finish();
        } catch (Exception e) {
            EventBus.getDefault().post(new DownloadProgressEvent(4, 0));
            e.printStackTrace();
        }
    }

    /**
     * 显示安装完成通知栏
     */
    private void showInstallFinishNotification() {
        // An id of 0 means the caller gave no notification to update.
        if (notificationId == 0) {
            return;
        }
        NotificationManager notificationManager = AppUtils.getNotificationManager();
        NotificationCompat.Builder notificationBuilder = InkeNotificationManager.getDefaultBuilder();
        // Tapping the notification opens MainActivity rather than the installer.
        Intent installIntent = new Intent(this, MainActivity.class);
        // Without a notification manager nothing is shown, and installation still goes ahead.
        if (notificationManager != null) {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, installIntent, 0);
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
            notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
            notificationBuilder.setContentText(getResources().getString(R.string.download_apk_finish));
            notificationBuilder.setContentIntent(pendingIntent);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }
}
