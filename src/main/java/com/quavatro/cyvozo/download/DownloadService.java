/*
 * Downloads an APK and offers it for installation. Each start posts a progress notification on the
 * main thread, and IntentService then runs onHandleIntent on its worker thread, which handles only
 * action.DOWNLOAD with a URL extra. The file is streamed to a fixed path while the notification
 * advances in ten-percent steps. The notification is then cancelled, and the installer opens only
 * if the download completed and the archive's signatures match the installed app's.
 */
package com.quavatro.cyvozo.download;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.business.push.handler.InkeNotificationManager;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.common.util.NotificationIcon;
import com.quavatro.cyvozo.mechanism.router.ActivityStarter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class DownloadService extends IntentService {
    private static final String TAG = DownloadService.class.getSimpleName();
    public static final String apkPath = StorageDirs.getApkDir() + "inke.apk";
    /**
     * Computed once when the class loads, so every notification from this service reuses one id
     * and each new notify replaces the previous one.
     */
    private static final int notificationId = (int) System.currentTimeMillis();

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for every start, before the intent is queued, so the builder and
        // manager shared with updateProgress on the worker thread already exist.
        showProgressNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    private synchronized void showProgressNotification() {
        notificationBuilder = InkeNotificationManager.getDefaultBuilder()
                .setSmallIcon(NotificationIcon.getPushIconRes())
                .setContentTitle("K遇")
                .setContentText("正在下载")
                .setProgress(100, 0, false)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && "action.DOWNLOAD".equals(intent.getAction())) {
            final String url = intent.getStringExtra("extra.DOWNLOAD_URL");
            downloadApk(url);
        }
    }

    /**
     * 下载apk
     */
    private void downloadApk(String url) {
        boolean downloaded = false;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Holds -1 when the server sends no length. The computed percentage is then negative
            // and never exceeds lastProgress, so no intermediate progress is shown.
            int contentLength = connection.getContentLength();
            inputStream = connection.getInputStream();
            byte[] b = new byte[1024 * 4];
            int len;
            float progress = 0;
            //上次的进度
            int lastProgress = 0;
            fos = new FileOutputStream(new File(apkPath));
            while ((len = inputStream.read(b)) != -1) {
                fos.write(b, 0, len);
                progress += len;
                // Example: with contentLength 40960 and a first read of 4096 bytes, 4096/40960*100
                // = 10, so the notification updates at 10. A jump from 9 to 11 skips 10 entirely.
                // Because lastProgress is updated on every read, a percentage repeated across
                // reads notifies only once.
                int progressSize = (int) ((progress / contentLength) * 100);
                //进度显示间隔
                if (progressSize % 10 == 0 && progressSize > lastProgress) {
                    updateProgress(progressSize);
                }
                lastProgress = progressSize;
            }
            // Closed explicitly before success is recorded, so a failing flush or close counts as
            // a failed download. The finally block then closes quietly again, which covers the
            // error path.
            fos.flush();
            fos.close();
            inputStream.close();
            downloaded = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Called whether or not the download succeeded, because reaching 100 cancels the progress
        // notification.
        updateProgress(100);
        if (downloaded && hasSameSignature(apkPath)) {
            installApk(getApplicationContext(), apkPath);
        }
    }

    /**
     * Compares signatures as sets, so their order does not matter. Returns false when the archive
     * cannot be parsed or has no signatures, when the installed info lacks them, or when the app's
     * own package lookup fails.
     */
    private boolean hasSameSignature(String filePath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新notification的进度
     */
    private synchronized void updateProgress(int progressSize) {
        notificationBuilder.setProgress(100, progressSize, false);
        notificationManager.notify(notificationId, notificationBuilder.build());
        // The final notify is followed at once by cancel, so the notification disappears instead
        // of staying at full progress.
        if (progressSize == 100) {
            notificationManager.cancel(notificationId);
        }
    }

    private void installApk(Context context, String filePath) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri fileUri;
            // From API 24 a file URI handed to another app is rejected, so a FileProvider content
            // URI is used instead. Its authority, the package name plus .fileProvider, must match
            // the app's declared provider, and the read grant lets the installer open the file.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider",
                        new File(filePath));
            } else {
                fileUri = Uri.fromFile(new File(filePath));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 非Activity环境下启动Activity需要此标志
            }
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            ActivityStarter.startActivity(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
