/*
 * Each start() gets a fresh UpdateCheck, which snapshots the current AppUpdateConfig and picks its
 * service. That check is both the request callback of the version query and the UpdateProxy the
 * prompter receives. The response runs through the config's parser into onParsed, which either
 * reports that there is no new version or hands the entity to the builder's prompter; nothing
 * downloads until the prompter calls startDownload. Download events drive one ongoing
 * notification, then the md5 check, then installApk, and each failure is logged and, when the
 * config has an error callback, sent to it as an UpdateError.
 */
package com.galleza.common.appupdate;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.galleza.common.appupdate.entity.PromptEntity;
import com.galleza.common.appupdate.entity.UpdateEntity;
import com.galleza.common.appupdate.entity.UpdateError;
import com.galleza.common.appupdate.listener.UpdateErrorCallback;
import com.galleza.common.appupdate.log.UpdateLogger;
import com.galleza.common.appupdate.proxy.NoUpdateCallback;
import com.galleza.common.appupdate.proxy.UpdateParser;
import com.galleza.common.appupdate.proxy.UpdatePrompter;
import com.galleza.common.appupdate.proxy.UpdateProxy;
import com.galleza.common.appupdate.service.DownloadCallback;
import com.galleza.common.appupdate.service.UpdateService;
import com.galleza.common.appupdate.utils.UpdateFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Version check and APK update: UpdateSdk.config()...initialize(app) once, then
 * UpdateSdk.builder(context)...setUrl(url).start() for each check. A check asks the service, parses
 * the answer with the config's parser and hands a new version to the prompter; the prompter starts
 * the download, and the finished APK (md5 checked) goes to the system installer.
 */
public final class UpdateSdk {

    private static final String TAG = "UpdateSdk";
    /**
     * Cache folder that downloads go under; each version gets its own subfolder inside it.
     */
    private static final String DOWNLOAD_DIR = "xupdate";
    private static final String CHANNEL_ID = "app_update";
    /**
     * notify reuses this id, so each progress update replaces the previous notification and
     * cancelNotify removes it.
     */
    private static final int NOTIFY_ID = 0x7570;

    private UpdateSdk() {
    }

    public static AppUpdateConfig config() {
        return new AppUpdateConfig();
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * Sent as the query parameters of service.get; putParam with a key already present
         * replaces its value, and every start() of this builder passes this same map.
         */
        private final Map<String, Object> params = new HashMap<>();
        private UpdatePrompter prompter;
        private String tag;
        private NoUpdateCallback noUpdateCallback;
        private UpdateService updateService;
        private String url;

        Builder(Context context) {
            this.context = context;
        }

        public Builder putParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder setPrompter(UpdatePrompter prompter) {
            this.prompter = prompter;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setNoUpdateCallback(NoUpdateCallback noUpdateCallback) {
            this.noUpdateCallback = noUpdateCallback;
            return this;
        }

        /**
         * The service of this check; without it the config's service is used.
         */
        public Builder setUpdateService(UpdateService updateService) {
            this.updateService = updateService;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * A check keeps a reference to the builder and reads its tag, callbacks and prompter when
         * its own callbacks run, so changing the builder after start() affects checks still in
         * flight.
         */
        public void start() {
            new UpdateCheck(this).run();
        }
    }

    /**
     * The same object is passed to service.get and to the prompter, so it receives both the
     * response and the later download request.
     */
    static class UpdateCheck implements UpdateProxy, UpdateService.RequestCallback2 {
        private final Builder builder;
        private final AppUpdateConfig config;
        private final UpdateService service;

        UpdateCheck(Builder builder) {
            this.builder = builder;
            // Read once per check and may be null; then the response can only end in CHECK_PARSE,
            // errors are only logged, no notification shows and a finished download still
            // installs.
            this.config = AppUpdateConfig.current();
            // The builder's service wins over the config's; with neither, run() reports
            // CHECK_NO_SERVICE instead of sending a request.
            this.service = builder.updateService != null ? builder.updateService
                    : config != null ? config.getService() : null;
        }

        void run() {
            if (service == null) {
                error(UpdateError.CHECK_NO_SERVICE, "no update service", "neither the check nor the config has a service");
                return;
            }
            UpdateLogger.log(TAG, "check " + builder.url + " " + builder.params);
            service.get(builder.url, builder.params, this);
        }

        @Override
        public void onSuccess(String result) {
            UpdateParser parser = config != null ? config.getParser() : null;
            if (parser == null) {
                error(UpdateError.CHECK_PARSE, "no update parser", "initialize the config with a parser");
                return;
            }
            try {
                if (parser.supportsCache()) {
                    // The async result comes back through onParsed just like the synchronous one;
                    // an exception thrown by parseAsync itself is caught below.
                    parser.parseAsync(result, this::onParsed);
                } else {
                    // onParsed runs inside this try, so on this path an exception from the
                    // prompter or the no-update callback is also reported as CHECK_PARSE.
                    onParsed(parser.parse(result));
                }
            } catch (Exception e) {
                error(UpdateError.CHECK_PARSE, "update info parse error", String.valueOf(e));
            }
        }

        @Override
        public void onError(Throwable error) {
            // A null throwable still gives a readable message; its detail is then the string
            // "null".
            error(UpdateError.CHECK_NET_REQUEST, error == null ? "check failed" : error.getMessage(), String.valueOf(error));
        }

        private void onParsed(UpdateEntity entity) {
            // A null entity counts as no update. A set no-update callback replaces the
            // CHECK_NO_NEW_VERSION error, so the caller gets one or the other, not both.
            if (entity == null || !entity.getHasUpdate()) {
                UpdateLogger.log(TAG, "no new version, tag = " + builder.tag);
                if (builder.noUpdateCallback != null) {
                    builder.noUpdateCallback.onNoUpdate();
                } else {
                    error(UpdateError.CHECK_NO_NEW_VERSION, "no new version", "tag = " + builder.tag);
                }
                return;
            }
            if (builder.prompter != null) {
                builder.prompter.prompt(entity, this, new PromptEntity(builder.tag));
            } else {
                // Without a prompter a found version is only logged: no download starts and no
                // error is raised.
                UpdateLogger.log(TAG, "new version " + entity.getVersionName() + " without a prompter");
            }
        }

        private void error(int code, String message, String detail) {
            UpdateLogger.error("update error " + code + ": " + message + " (" + detail + ")");
            UpdateErrorCallback callback = config != null ? config.getErrorCallback() : null;
            if (callback != null) {
                callback.onError(new UpdateError(code, message, detail));
            }
        }

        @Override
        public Context context() {
            return builder.context;
        }

        @Override
        public void startDownload(final UpdateEntity entity, final DownloadCallback callback) {
            // Files, notifications and the install intent all use the application context, which
            // is why installApk adds FLAG_ACTIVITY_NEW_TASK.
            final Context appContext = builder.context.getApplicationContext();
            // Example: versionName 2.1.0 gives <cache>/xupdate/2.1.0/update_2.1.0.apk.
            String dir = UpdateFileUtils.getDirectory(appContext, DOWNLOAD_DIR) + File.separator + entity.getVersionName();
            String fileName = "update_" + entity.getVersionName() + ".apk";
            service.download(entity.getDownloadUrl(), dir, fileName, new UpdateService.DownloadCallback() {
                @Override
                public void onStart() {
                    notifyProgress(appContext, 0);
                }

                @Override
                public void onProgress(float progress, long total) {
                    if (callback != null) {
                        callback.updateProgress(progress, total);
                    }
                    // progress is a fraction, so 0.375 becomes 37; the cast truncates rather than
                    // rounds.
                    notifyProgress(appContext, (int) (progress * 100));
                }

                @Override
                public void onComplete(File file) {
                    cancelNotify(appContext);
                    // An entity without md5 skips the check. md5() returns an empty string when
                    // the file can't be read, which never equals a non-empty expected value, so an
                    // unreadable file counts as a mismatch; the file is deleted and the failure
                    // goes through onError below.
                    if (!TextUtils.isEmpty(entity.getMd5()) && !entity.getMd5().equalsIgnoreCase(md5(file))) {
                        file.delete();
                        onError(new IllegalStateException("apk md5 mismatch"));
                        return;
                    }
                    // Installing needs both the prompt's consent (no callback counts as yes) and
                    // the config's install switch (no config counts as on).
                    boolean install = callback == null || callback.onFinish(file);
                    if (install && (config == null || config.isInstallEnabled())) {
                        installApk(appContext, file);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // The notification is cleared first; resetButtonText follows onError so the
                    // prompt drops its progress text, and the failure is also reported as
                    // DOWNLOAD_FAILED.
                    cancelNotify(appContext);
                    if (callback != null) {
                        callback.onError(e);
                        callback.resetButtonText();
                    }
                    error(UpdateError.DOWNLOAD_FAILED, "download failed", String.valueOf(e));
                }
            });
        }

        private void notifyProgress(Context context, int percent) {
            // Notifications depend on the config's switch; without a config none is shown.
            if (config == null || !config.isNotifyEnabled()) {
                return;
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            // On Android O and later the channel must exist before notify; creating a channel
            // whose id already exists is allowed, so this runs on every progress event.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "App update", NotificationManager.IMPORTANCE_LOW));
            }
            // setOngoing keeps the user from dismissing it until cancelNotify runs on completion
            // or error.
            manager.notify(NOTIFY_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle("Downloading update")
                    .setContentText(percent + "%")
                    .setProgress(100, percent, false)
                    .setOngoing(true)
                    .build());
        }

        /**
         * Ignores the notify switch, so it can be called on every completion and error.
         */
        private void cancelNotify(Context context) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(NOTIFY_ID);
            }
        }
    }

    /**
     * Streams the file in 8 KB chunks. BigInteger(1, …) reads the digest as a positive number and
     * %032x pads it to 32 hex digits, so a digest whose first byte is 0x0a prints as 0a…, not a….
     * Any exception, including a missing file, returns an empty string.
     */
    static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Hands the APK to the system installer through the app's FileProvider (authority
     * packageName + ".fileProvider").
     */
    static void installApk(Context context, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                data = Uri.fromFile(file);
            }
            // Starting an activity from a context that is not an activity, such as the application
            // context passed in here, requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            // Install failures are only logged; they don't reach the error callback.
            UpdateLogger.error("install failed", e);
        }
    }
}
