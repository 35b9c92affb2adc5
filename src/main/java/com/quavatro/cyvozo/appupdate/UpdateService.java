/*
 * Downloads an update package as a started service and shows its progress in a notification. When
 * the download completes, it checks the file's MD5 against the expected value. It then either
 * launches the installer or, when isPreDown() is true, hands the verified file on through an
 * UpdateEvent. onStartCommand picks the URL and starts FileDownloader, and the listener callbacks
 * become handler messages 1 to 4 so that notification and event work runs on the handler's thread.
 * The notification manager, builder, content intent and id are shared state, set by
 * initNotification and startDownload and reused by later steps. DownloadProgressEvent codes follow
 * the stages: 1 started, 2 progress, 3 installing, 4 failed.
 */
package com.quavatro.cyvozo.appupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.appupdate.entity.UpdateModel;
import com.quavatro.cyvozo.appupdate.event.DownloadProgressEvent;
import com.quavatro.cyvozo.appupdate.event.UpdateEvent;
import com.quavatro.cyvozo.appupdate.ui.InstallPackageActivity;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.push.handler.InkeNotificationManager;
import com.cyvozo.gift.common.FileUtils;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.log.upload.util.FileMd5Util;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.network.download.DownloadListener;
import com.quavatro.cyvozo.network.download.DownloadTask;
import com.quavatro.cyvozo.network.download.FileDownloader;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class UpdateService extends Service {
    public static String TAG = UpdateService.class.getSimpleName();
    /**
     * Read from the UPDATE_INFO extra in onStartCommand. When it is null, initNotification and
     * handleDownloadComplete do nothing for the download.
     */
    private UpdateModel updateModel;

    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder = null;
    private PendingIntent contentIntent = null;
    /**
     * Zero means unset. startDownload assigns it once per service instance, and every notify uses
     * it, so each stage replaces the same notification.
     */
    private int notificationId = 0;

    // what: 1 started, 2 progress, 3 finished, 4 failed
    private Handler handler = new Handler() {
        // The handler is created on the thread that constructs the service, so callbacks posted
        // through postDownloadMessage are handled there.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    UpdateService.this.initNotification();
                    break;
                case 2:
                    UpdateService.this.updateDownloadProgress(msg);
                    break;
                case 3:
                    // Refreshes the notification with the final progress before verifying the
                    // file; a finish message without a DownloadTask is ignored and the service
                    // keeps running.
                    if (msg.obj instanceof DownloadTask) {
                        UpdateService.this.updateDownloadProgress(msg);
                        DownloadTask task = (DownloadTask) msg.obj;
                        UpdateService.this.handleDownloadComplete(task);
                    }
                    break;
                case 4:
                    // Without a notification, as in pre-down mode, the failure is neither shown
                    // nor posted. Either way there is no break, so control falls through to
                    // default and the service stops.
                    if (UpdateService.this.notificationBuilder != null && UpdateService.this.notificationManager != null) {
                        Logger.i(UpdateService.TAG + "_DOWNLOAD_FAIL");
                        UpdateService.this.notificationBuilder.setContentTitle(UpdateService.this.getResources().getString(R.string.app_name)).setContentText(UpdateService.this.getResources().getString(R.string.download_apk_failure)).setContentIntent(UpdateService.this.contentIntent);
                        UpdateService.this.notificationManager.notify(UpdateService.this.notificationId, UpdateService.this.notificationBuilder.build());
                        EventBus.getDefault().post(new DownloadProgressEvent(4, 0));
                    }
                default:
                    UpdateService.this.stopSelf();
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            // Drops any queued download messages so none is handled after destruction; clearing
            // the field makes postDownloadMessage ignore later callbacks.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

    }

    private void initNotification() {
        Logger.i(TAG + "_initNotification");
        if (this.updateModel != null && this.updateModel.upgrade != null) {
            // In pre-down mode no notification or start event is created. The builder and manager
            // therefore stay null, and the progress and failure steps skip their notification
            // work.
            if (!this.updateModel.isPreDown()) {
                this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                this.notificationBuilder = InkeNotificationManager.createBuilder(InkeNotificationManager.CHANNEL_ID);
                this.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
                Notification notification = this.notificationBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(this.getResources().getString(R.string.app_name)).setContentText("0%").setContentIntent(this.contentIntent).setDefaults(8).setSound(null).build();
                // On API 26 and later, sound is a channel setting, so it is also cleared on the
                // channel object as well as on the builder.
                if (Build.VERSION.SDK_INT >= 26) {
                    this.notificationManager.getNotificationChannel(InkeNotificationManager.CHANNEL_ID).setSound(null, null);
                }

                this.notificationManager.notify(this.notificationId, notification);
                EventBus.getDefault().post(new DownloadProgressEvent(1, 0));
            }
        }
    }

    private void updateDownloadProgress(Message msg) {
        if (this.notificationBuilder != null && this.notificationManager != null && msg != null) {
            if (msg.obj instanceof DownloadTask) {
                DownloadTask task = (DownloadTask) msg.obj;

                String descript;
                // Progress is a fraction: 0.4567 shows as "45.67%" in the notification, while the
                // event gets the truncated integer 45.
                descript = String.format("%.2f", new Object[]{Float.valueOf(task.getProgress() * 100.0F)}) + "%";
                this.notificationBuilder.setContentTitle(this.getResources().getString(R.string.download_doing)).setContentText(descript).setContentIntent(this.contentIntent);
                this.notificationManager.notify(this.notificationId, this.notificationBuilder.build());
                EventBus.getDefault().post(new DownloadProgressEvent(2, (int) (task.getProgress() * 100.0F)));
            }

        }
    }

    private void handleDownloadComplete(DownloadTask task) {
        Logger.i(TAG + "_downLoadCompleteHandle");
        // An empty path or a null updateModel ends here without stopping the service.
        String savePath = task.getFilePath();
        if (!StringUtils.isEmpty(savePath)) {
            if (this.updateModel != null && this.updateModel.upgrade != null) {
                File saveFile = new File(savePath);
                if (!saveFile.exists()) {
                    Logger.i(TAG + "_file.exists()" + saveFile.exists());
                    this.stopSelf();
                } else {
                    // isMD5Illegal stays true unless the hex digest is non-empty and equals
                    // upgrade.md5, ignoring case.
                    String downloadMD5 = FileMd5Util.toHexString(FileMd5Util.fileMd5(saveFile));
                    boolean isMD5Illegal = true;
                    if (!StringUtils.isEmpty(downloadMD5) && this.updateModel.upgrade.md5.equalsIgnoreCase(downloadMD5)) {
                        isMD5Illegal = false;
                    }

                    // Pre-down mode: a mismatched file is deleted and dropped without any event,
                    // and a matching one is sent out in an UpdateEvent. The handler is cleared
                    // first, so no further download message can reach it.
                    if (this.updateModel.isPreDown()) {
                        if (isMD5Illegal) {
                            FileUtils.deleteFile(task.getFilePath());
                            this.stopSelf();
                            return;
                        }

                        if (this.handler != null) {
                            this.handler.removeCallbacksAndMessages(null);
                            this.handler = null;
                        }

                        EventBus.getDefault().post(new UpdateEvent(this.updateModel, task));
                        this.stopSelf();
                    } else {
                        // Normal mode: a matching file is installed. A mismatch deletes the file,
                        // shows the update failure text and posts event 4.
                        if (!isMD5Illegal) {
                            EventBus.getDefault().post(new DownloadProgressEvent(3, 0));
                            this.installApk(savePath);
                            this.stopSelf();
                            return;
                        }

                        Logger.i(TAG + "_isMD5Illegal" + isMD5Illegal);
                        FileUtils.deleteFile(task.getFilePath());
                        if (this.notificationBuilder != null && this.notificationManager != null) {
                            Notification downloadFailureNotification = this.notificationBuilder.setContentTitle(this.getResources().getString(R.string.app_name)).setContentText(this.getResources().getString(R.string.update_apk_failure)).setContentIntent(this.contentIntent).build();
                            this.notificationManager.notify(this.notificationId, downloadFailureNotification);
                        }
                        EventBus.getDefault().post(new DownloadProgressEvent(4, 0));
                        this.stopSelf();
                    }

                }
            }
        }
    }

    public void installApk(String path) {
        Logger.i(TAG + "_install" + path);

        try {
            chmodFile(path);
            // On API 26 and later, without permission to install packages, the path and
            // notification id go to InstallPackageActivity instead. This early return skips the
            // stopSelf below, but handleDownloadComplete calls stopSelf itself after installApk
            // returns.
            if (Build.VERSION.SDK_INT >= 26 && !this.getPackageManager().canRequestPackageInstalls()) {
                InstallPackageActivity.start(this, path, this.notificationId);
                return;
            }

            File apkfile = new File(path);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data;
            // API 24 and later need a content URI from the FileProvider, with a read grant for the
            // installer; older versions take the file URI directly.
            if (Build.VERSION.SDK_INT >= 24) {
                data = FileProvider.getUriForFile(this.getApplicationContext(), "com.wellara.chorus.fileProvider", apkfile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                data = Uri.fromFile(apkfile);
            }

            intent.setDataAndType(data, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Runs only when initNotification built a notification. Its tap target is swapped for
            // the install intent, so the installer can be reopened from the notification.
            if (this.notificationManager != null && this.contentIntent != null) {
                this.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
                this.notificationBuilder.setContentTitle(this.getResources().getString(R.string.app_name));
                this.notificationBuilder.setContentText(this.getResources().getString(R.string.download_apk_finish));
                this.notificationBuilder.setContentIntent(this.contentIntent);
                this.notificationManager.notify(this.notificationId, this.notificationBuilder.build());
            }
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new DownloadProgressEvent(4, 0));
        }

        this.stopSelf();
    }

    /**
     * Each start re-reads UPDATE_INFO, and a non-empty upgrade.url overrides the DOWNLOAD_URL
     * extra. With no URL, or with a task for that URL already downloading, nothing new starts. The
     * return value is always super's.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            this.updateModel = (UpdateModel) intent.getSerializableExtra("UPDATE_INFO");
            String downLoadUrl = intent.getStringExtra("DOWNLOAD_URL");
            if (this.updateModel != null && this.updateModel.upgrade != null && !StringUtils.isEmpty(this.updateModel.upgrade.url)) {
                downLoadUrl = this.updateModel.upgrade.url;
            }

            if (TextUtils.isEmpty(downLoadUrl)) {
                return super.onStartCommand(intent, flags, startId);
            } else {
                DownloadTask task = FileDownloader.getTask(downLoadUrl);
                if (task != null && task.getStatus() == DownloadTask.STATUS_DOWNLOADING) {
                    return super.onStartCommand(intent, flags, startId);
                } else {
                    this.startDownload(downLoadUrl);
                    return super.onStartCommand(intent, flags, startId);
                }
            }
        } else {
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * Example: a url ending "app release.apk" with version "2.3.1" gives "app release_231.apk",
     * and the final step strips the space to give "apprelease_231.apk".
     */
    private String buildFileName(String url) {
        // The fallback name is used only for an empty url, and it is the resource's name rather
        // than its text.
        String filename = this.getResources().getResourceName(R.string.app_name);
        StringBuilder fileNameBuilder = new StringBuilder();

        try {
            if (StringUtils.isEmpty(url)) {
                fileNameBuilder.append(filename).append(".apk");
            } else {
                filename = url.substring(url.lastIndexOf("/") + 1);
                if (this.updateModel != null && this.updateModel.upgrade != null && !StringUtils.isEmpty(this.updateModel.upgrade.version)) {
                    // A last segment with no dot makes substring(0, -1) throw. The catch then uses
                    // that segment plus ".apk", so "latest" becomes "latest.apk".
                    String tempFileName = filename.substring(0, filename.lastIndexOf(".")).trim();
                    String tempFileExtra = filename.substring(filename.lastIndexOf(".")).trim();
                    fileNameBuilder.append(tempFileName).append("_").append(this.updateModel.upgrade.version.replace(".", "")).append(tempFileExtra);
                } else {
                    fileNameBuilder.append(filename);
                }
            }
        } catch (Exception e) {
            if (fileNameBuilder.length() > 0) {
                fileNameBuilder.delete(0, fileNameBuilder.length());
            }

            fileNameBuilder.append(filename).append(".apk");
            e.printStackTrace();
        }

        return fileNameBuilder.toString().trim().replace(" ", "");
    }

    private void startDownload(String url) {
        Logger.i(TAG + "startDownLoad");
        ReqDonwloadParam param = this.createDownloadParam(url);
        // The id is kept for later starts of the same instance, so a repeated download reuses its
        // notification. The cast keeps only the low 32 bits of the millisecond clock.
        if (this.notificationId == 0) {
            this.notificationId = (int) System.currentTimeMillis();
        }

        // Each callback is forwarded as a handler message instead of touching the notification
        // directly. Callbacks with a null argument are dropped.
        FileDownloader.download(new DownloadListener() {
            @Override
            public void onStart(String url) {
                if (url != null) {
                    UpdateService.this.postDownloadMessage(1, null);
                }

            }

            @Override
            public void onProgress(DownloadTask task) {
                if (task != null) {
                    UpdateService.this.postDownloadMessage(2, task);
                }

            }

            @Override
            public void onComplete(DownloadTask task) {
                if (task != null) {
                    UpdateService.this.postDownloadMessage(3, task);
                }

            }

            @Override
            public void onError(DownloadTask task, String savePath, Exception e) {
                if (task != null) {
                    UpdateService.this.postDownloadMessage(4, task);
                }

            }
        }, param).subscribe(new DefaultSubscriber("UpdateService startDownLoad()"));
    }

    /**
     * obtainMessage reuses pooled messages. Once the handler has been cleared, messages are
     * discarded without error.
     */
    private void postDownloadMessage(int what, DownloadTask task) {
        if (this.handler != null) {
            Message msg = this.handler.obtainMessage();
            msg.obj = task;
            msg.what = what;
            this.handler.sendMessage(msg);
        }

    }

    /**
     * The file is saved in StorageDirs.getApkDir() under the name produced by buildFileName.
     */
    private ReqDonwloadParam createDownloadParam(String url) {
        ReqDonwloadParam param = new ReqDonwloadParam(url);
        param.folder = StorageDirs.getApkDir();
        param.fileName = this.buildFileName(url);
        return param;
    }

    /**
     * Sets mode 755 on the parent and grandparent directories and 644 on the file so other apps
     * can read it. The chmod processes are started without waiting for them to finish.
     */
    private void chmodFile(String filePath) throws IOException {
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            Runtime.getRuntime().exec("chmod 755 " + file.getParentFile().getAbsolutePath());
            if (file.getParentFile().getParentFile() != null) {
                Runtime.getRuntime().exec("chmod 755 " + file.getParentFile().getParentFile().getAbsolutePath());
            }
        }

        String command = "chmod 644 " + filePath;
        Runtime.getRuntime().exec(command);
    }
}
