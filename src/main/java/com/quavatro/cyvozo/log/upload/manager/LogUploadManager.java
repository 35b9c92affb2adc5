/*
 * Collects log files from the given directories, zips them into one archive, asks a token endpoint
 * for an upload URL, and uploads the archive to that URL. This happens either on demand through
 * uploadLogs or when the device is shaken after startShakeUpload. Control runs from zipAndUpload
 * to zipFiles, then uploadZip and requestUploadToken, after which an Rx chain parses the reply and
 * calls uploadToCdn for each file model. Every dialog, clipboard and toast change is posted
 * through a main-looper handler, so it runs on the UI thread whatever thread does the zipping or
 * the upload callbacks. The singleton keeps shared state in fields: the shake detector, the
 * current dialog, the application context and a single pending result listener.
 */
package com.quavatro.cyvozo.log.upload.manager;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.didiglobal.booster.instrument.ShadowThread;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.log.upload.util.FileMd5Util;
import com.quavatro.cyvozo.log.upload.util.StoragePaths;
import com.quavatro.cyvozo.log.upload.model.ReqUploadUrlModel;
import com.quavatro.cyvozo.log.upload.model.ReqUploadUrlParamEntity;
import com.quavatro.cyvozo.log.upload.model.UploadFileModel;
import com.quavatro.cyvozo.log.upload.model.UploadUrlEntity;
import com.quavatro.cyvozo.log.upload.model.UploadUrlFormEntity;
import com.quavatro.cyvozo.log.upload.model.UploadUrlHeaderEntity;
import com.quavatro.cyvozo.log.upload.model.UploadUrlResultEntity;
import com.quavatro.cyvozo.log.upload.shake.IKShakeShake;
import com.quavatro.cyvozo.log.upload.ui.IKLogUploadDialog;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.HttpClient;
import com.quavatro.cyvozo.network.http.ErrorRecovery;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.response.UploadResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.upload.UploadListener;
import com.quavatro.cyvozo.network.upload.UploadManager;
import com.quavatro.cyvozo.network.upload.UploadTask;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * 摇一摇上传日志类
 */
public class LogUploadManager {

    /**
     * Eagerly created single instance, so the detector, dialog and listener fields are shared by
     * every caller in the process.
     */
    private static final LogUploadManager instance = new LogUploadManager();

    public static LogUploadManager getInstance() {
        return instance;
    }

    /**
     * Bound to the main looper so that posted dialog and toast updates run on the UI thread;
     * release clears everything queued here, including the delayed dismiss.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Collects the token-request subscriptions made in uploadZip.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    private IKShakeShake shakeDetector;

    private IKLogUploadDialog uploadDialog;
    /**
     * Set only by startShakeUpload; showErrorToast shows no toast while it is null, and
     * onUploadFinished uses it for the clipboard only when a dialog exists, which also requires
     * startShakeUpload.
     */
    private Context appContext;

    private LogUploadManager() {
    }

    /**
     * Arms shake detection: on each shake it pauses the detector, creates a fresh dialog, and
     * starts the zip-and-upload on a new thread with no result listener. A theme of 0 selects the
     * dialog's default constructor; any other value is passed through.
     */
    public void startShakeUpload(final Context context, final String taskPrefix, final String uid, final ArrayList<String> paths, final int theme) {
        this.appContext = context.getApplicationContext();
        // Only the listener closures hold the context, and only weakly, so a registered shake
        // listener does not keep an Activity alive.
        final WeakReference<Context> contextRef = new WeakReference<Context>(context);
        if (contextRef.get() == null) {
            return;
        }

        shakeDetector = new IKShakeShake(contextRef.get());
        shakeDetector.start();

        shakeDetector.setOnShakeListener(new IKShakeShake.OnShakeListener() {
            @Override
            public void onShake() {
                if (contextRef.get() == null) {
                    return;
                }
                // An Activity that is already closing gets no dialog and no upload.
                if (contextRef.get() instanceof Activity && ((Activity) contextRef.get()).isFinishing()) {
                    return;
                }
                // Stopping detection while one upload is in flight stops a second shake from
                // opening another dialog; the dismiss listener below turns it back on.
                if (shakeDetector != null) {
                    shakeDetector.stop();
                }

                if (theme == 0) {
                    uploadDialog = new IKLogUploadDialog(contextRef.get());
                } else {
                    uploadDialog = new IKLogUploadDialog(contextRef.get(), theme);
                }
                // Every way the dialog closes, whether success timer, error toast or release,
                // passes through here and re-enables shake detection.
                uploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (shakeDetector != null) {
                            shakeDetector.start();
                        }
                    }
                });

                // Zipping, hashing and the token request start from this thread, keeping that file
                // work off the UI thread that delivered the shake.
                ShadowThread thread = new ShadowThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadLogsQuietly(contextRef.get(), taskPrefix, uid, paths);
                    }
                }, "\u200bcom.quavatro.cyvozo.log.upload.manager.LogUploadManager$1");
                ShadowThread.setThreadName(thread, "\u200bcom.quavatro.cyvozo.log.upload.manager.LogUploadManager$1").start();
            }
        });
    }

    /**
     * Drops pending UI posts, stops detection and closes any open dialog; startShakeUpload must be
     * called again to resume shake uploads.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);

        if (shakeDetector != null) {
            shakeDetector.stop();
            shakeDetector = null;
        }
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
    }

    /**
     * Builds the task id as prefix, slash and current millis, for example "logs" and 12345 give
     * "logs/12345". Only one listener is held, so a second call before the first finishes replaces
     * it.
     */
    public void uploadLogs(Context context, String taskPrefix, String uid, ArrayList<String> paths, UploadResultListener listener) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String taskId = taskPrefix + "/" + timeStamp;
        this.resultListener = listener;
        zipAndUpload(context.getApplicationContext(), taskId, uid, paths);
    }

    private void uploadLogsQuietly(Context context, String taskPrefix, String uid, ArrayList<String> paths) {
        uploadLogs(context, taskPrefix, uid, paths, null);
    }

    private void zipAndUpload(final Context context, final String taskId, final String uid, final ArrayList<String> paths) {
        // A null list ends the run silently, with no callback, toast or detector restart.
        if (paths == null) return;

        // Stores the uid in the process-wide UploadUidStore before any upload work starts.
        UploadUidStore.getInstance().setUid(uid);

        String rootPath = StoragePaths.getRootPath(context);
        // Fixed archive name under the storage root, so each run overwrites the previous archive.
        final String rarFilePath = rootPath + File.separator + "uploadTemp.zip";
        File rarFile = new File(rarFilePath);
        if (!rarFile.exists()) {
            try {
                rarFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        ArrayList<File> files = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            // Only existing directories are gathered; a path naming a plain file is skipped.
            if (file.exists() && file.isDirectory()) {
                // collectFiles appends into the shared pendingFiles list and returns that same
                // list, so it is cleared per directory to keep earlier directories' files from
                // being added twice.
                pendingFiles.clear();
                ArrayList<File> tmpFiles = collectFiles(path);
                if (tmpFiles != null) {
                    files.addAll(tmpFiles);
                }
            }
        }

        // zipFiles runs synchronously on this thread and calls one of these callbacks before
        // returning; false keeps the archive on disk for the upload that follows.
        zipFiles(rarFile, files, false, new ZipCallback() {
            @Override
            public void onSuccess(File zipFile) {
                uploadZip(context, taskId, zipFile, uid);
            }

            @Override
            public void onError(Exception exception) {
                // On a zip error the toast also dismisses the dialog; detection is restarted here
                // directly as well.
                showErrorToast(zipFailure);
                if (shakeDetector != null) {
                    shakeDetector.start();
                }
            }
        });
    }

    /**
     * Error codes that showErrorToast maps to its two toast messages.
     */
    private final int zipFailure = 0;
    private final int uploadFailure = 1;

    // 上传的初始化文件
    private ArrayList<File> pendingFiles = new ArrayList<>();

    /**
     * Walks the tree depth-first, adding every regular file to pendingFiles. Nested calls write
     * into the same list, which is why their return value is ignored. Returns null for an empty
     * path or a non-directory, and the current list when listFiles yields null.
     */
    private ArrayList<File> collectFiles(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return null;
        }

        File dir = new File(dirPath);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null)
                for (int i = 0; i < files.length; i++) {
                    File tmp = files[i];
                    if (tmp.isDirectory()) {
                        collectFiles(tmp.getAbsolutePath());
                    } else if (tmp.isFile()) {
                        pendingFiles.add(tmp);
                    }
                }
            return pendingFiles;
        }

        return null;
    }

    /**
     * Result of zipFiles: success carries the finished archive, error carries the IOException that
     * stopped it.
     */
    public interface ZipCallback {
        void onSuccess(File zipfile);

        void onError(Exception e);
    }

    /**
     * Called once on the main thread per upload with the uploaded file URL, on success and on
     * upload error alike.
     */
    public interface UploadResultListener {
        public void onUploaded(String url);
    }

    /**
     * Held until onUploadFinished delivers it and then cleared, so each listener fires at most
     * once.
     */
    private UploadResultListener resultListener;

    /**
     * 压缩文件
     *
     * @param zipfile        压缩后的压缩文件名
     * @param files          需要被压缩文件列表
     * @param deleteSourcefz 是否在回调后删除压缩文件
     */
    public void zipFiles(File zipfile, Iterable<File> files, boolean deleteSourcefz, ZipCallback callback) {
        // Opens the archive, then for each file writes one entry named from an index and the
        // file's last path segment.
        ZipOutputStream zipOut = null;
        FileInputStream inputStream = null;
        try {
            zipOut = new ZipOutputStream(new FileOutputStream(zipfile));

            // 条目名取文件名并加上序号前缀
            int index = 1;
            for (File file : files) {
                String rawPath = file.getAbsolutePath();

                // For "/data/logs/a.txt" with index 1 the entry becomes "1_a.txt" and the index
                // moves to 2; the prefix keeps same-named files from different directories apart.
                // A path with no "/" is used whole and does not advance the index.
                int position = rawPath.lastIndexOf("/");
                String path = rawPath;
                if (position != -1) {
                    path = index + "_" + rawPath.substring(position + 1);
                    index++;
                }

                zipOut.putNextEntry(new ZipEntry(path));
                inputStream = new FileInputStream(file);
                copyStream(inputStream, zipOut);
                inputStream.close();
                zipOut.closeEntry();
            }

            // The archive is finished and closed before onSuccess so the callback sees a complete
            // file; deletion, when asked for, comes only after the callback returns.
            zipOut.finish();
            zipOut.close();
            if (callback != null) {
                callback.onSuccess(zipfile);
            }
            if (deleteSourcefz) {
                deleteFile(zipfile);
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(e);
            }
            e.printStackTrace();
        } finally {
            // Covers the failure path, where the loop's own close calls were never reached.
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(zipOut);
        }
    }

    /**
     * Copies in 2048-byte chunks until read returns -1; neither stream is closed here, so the
     * caller owns both.
     */
    public static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[2048];
        int amount = 0;
        while ((amount = in.read(buffer)) != -1) {
            out.write(buffer, 0, amount);
        }
    }

    /**
     * A false result from delete is only logged, and any exception is swallowed, so callers never
     * see a failure.
     */
    public static void deleteFile(File file) {
        try {
            boolean suc = file.delete();
            if (!suc) {
                Log.w("Uploader", "delete file failed, file = " + file);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Shows the dialog if one exists (none when reached through uploadLogs alone), describes the
     * archive as one UploadFileModel, requests an upload token for it, and hands each returned URL
     * entry to uploadToCdn.
     */
    private void uploadZip(final Context context, final String taskId, File zipFile, final String uid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (uploadDialog != null) {
                    uploadDialog.show();
                }
            }
        });

        final ReqUploadUrlModel uploadModel = new ReqUploadUrlModel();
        UploadFileModel model = new UploadFileModel();
        model.filePath = zipFile.getAbsolutePath();
        model.type = "log";
        model.length = zipFile.length();
        model.task = taskId;
        uploadModel.uid = uid;
        // Sets the digest fields; the base64 form is what the token request sends under "md5".
        fillFileDigests(model, zipFile);

        ArrayList<UploadFileModel> filePathModels = new ArrayList<UploadFileModel>();
        filePathModels.add(model);
        uploadModel.entityList = filePathModels;

        // The callback is null, so the reply arrives only through this Observable; responses with
        // an empty body are dropped before parsing.
        Subscription subscription = requestUploadToken(context, buildUploadJson(uploadModel.entityList), null)
                .filter(new Func1<ModelHttpResponse<String>, Boolean>() {
                    @Override
                    public Boolean call(ModelHttpResponse<String> t) {
                        return isValidResponse(t);
                    }

                    public Boolean isValidResponse(ModelHttpResponse<String> rsp) {
                        if (rsp == null) {
                        } else if (!TextUtils.isEmpty(rsp.getResult())) {
                        } else {
                        }
                        return rsp != null && !TextUtils.isEmpty(rsp.getResult());
                    }
                }).map(new Func1<ModelHttpResponse<String>, UploadUrlResultEntity>() {
                    @Override
                    public UploadUrlResultEntity call(ModelHttpResponse<String> t) {
                        return parseResult(t);
                    }

                    public UploadUrlResultEntity parseResult(ModelHttpResponse<String> rsp) {
                        return parseUploadUrlResult(rsp.getResult());
                    }
                }).filter(new Func1<UploadUrlResultEntity, Boolean>() {
                    @Override
                    public Boolean call(UploadUrlResultEntity t) {
                        return checkResult(t);
                    }

                    // Lets through only a parsed result that reports success and has a response
                    // list.
                    public Boolean checkResult(UploadUrlResultEntity urlResult) {
                        if (urlResult != null && urlResult.isSuccess()) {
                            ArrayList<UploadUrlEntity> response = urlResult.response;
                        }
                        return urlResult != null && urlResult.isSuccess() && urlResult.response != null;
                    }
                }).doOnNext(new Action1<UploadUrlResultEntity>() {
                    @Override
                    public void call(UploadUrlResultEntity t) {
                        uploadEach(t);
                    }

                    // Pairs models and URL entries by position, so the reply must hold at least as
                    // many entries as entityList; each model's state is set to 0 before its upload
                    // starts.
                    public void uploadEach(UploadUrlResultEntity urlResult) {
                        int count = uploadModel.entityList.size();
                        for (int i = 0; i < count; i++) {
                            UploadFileModel model = uploadModel.entityList.get(i);
                            model.uploadUrlEntity = urlResult.response.get(i);
                            model.uploadState = 0;
                            uploadToCdn(uploadModel, taskId, model);
                        }
                    }
                }).subscribe(new DefaultSubscriber<Object>("UploadBusinessModel uploadCDNTask()"));
        subscriptions.add(subscription);
    }

    /**
     * Starts the upload of one model and routes progress, finish and error back to the matching
     * model by comparing URLs with the token reply's URL.
     */
    private void uploadToCdn(final ReqUploadUrlModel uploadModel, final String taskId, UploadFileModel model) {
        Observable<UploadResponse> upload = startUploadTask(new UploadListener() {

            @Override
            public void onProgress(final UploadTask task) {
                if (null == uploadModel.entityList) {
                    return;
                }

                int count = uploadModel.entityList.size();
                for (int i = 0; i < count; i++) {
                    final UploadFileModel model = uploadModel.entityList.get(i);
                    if (model.uploadUrlEntity != null
                            && task.getUrl() != null
                            && (task.getUrl()).equals(model.uploadUrlEntity.url)) {
                        // Progress is reported as a fraction; updateProgress turns it into the
                        // dialog's percent text.
                        updateProgress(model.type, task.getProgress());
                        break;
                    }
                }
            }

            @Override
            public void onFinish(final UploadResponse response) {
                Observable.from(uploadModel.entityList).filter(new Func1<UploadFileModel, Boolean>() {
                    @Override
                    public Boolean call(UploadFileModel t) {
                        return isMatched(t);
                    }

                    public Boolean isMatched(UploadFileModel model) {
                        // Finish events are matched on the request URL carried by the response.
                        return model.uploadUrlEntity != null
                                && response.getRequestParam() != null
                                && model.uploadUrlEntity.url.equals(response.getRequestParam().requestUrl);
                    }
                }).doOnNext(new Action1<UploadFileModel>() {
                    @Override
                    public void call(UploadFileModel t) {
                        markUploaded(t);
                    }

                    public void markUploaded(UploadFileModel model) {
                        // State 2 and full progress come before onUploadFinished with status 0,
                        // which copies the URL to the clipboard and notifies the listener.
                        model.uploadState = 2;
                        updateProgress(model.type, 1.f);
                        onUploadFinished(0, taskId, response.getRequestParam().requestUrl);
                    }
                }).subscribe(new DefaultSubscriber<Object>("uploadCDNTask onFinish"));
            }

            @Override
            public void onError(final UploadTask task, String message, Exception error) {
                // The toast is posted before the failure status below, so the dialog is dismissed
                // first and the later "upload failed" tip is skipped when the dialog field is
                // already null by then.
                showErrorToast(uploadFailure);
                Observable.from(uploadModel.entityList)
                        .filter(new Func1<UploadFileModel, Boolean>() {
                            @Override
                            public Boolean call(UploadFileModel t) {
                                return isMatched(t);
                            }

                            public Boolean isMatched(UploadFileModel model) {
                                return model.uploadUrlEntity != null
                                        && task != null
                                        && (model.uploadUrlEntity.url.equals(task.getUrl()));
                            }
                        }).doOnNext(new Action1<UploadFileModel>() {
                    @Override
                    public void call(UploadFileModel t) {
                        markFailed(t);
                    }

                    public void markFailed(final UploadFileModel model) {
                        // State 3 and status 1 mark the failure; the listener still receives this
                        // model's URL.
                        model.uploadState = 3;
                        onUploadFinished(1, taskId, model.uploadUrlEntity.url);
                    }
                }).subscribe(new DefaultSubscriber<Object>("uploadCDNTask onError"));

            }
        }, model);

        // An error from the upload Observable shows the failure toast and is turned into a null
        // item, so the subscriber is not handed an error.
        upload.onErrorReturn(new ErrorRecovery<UploadResponse>() {
            @Override
            public UploadResponse handleError(Throwable throwable) {
                return recover(throwable);
            }

            public UploadResponse recover(Throwable error) {
                showErrorToast(uploadFailure);
                return null;
            }
        }).subscribe(new DefaultSubscriber<UploadResponse>("UploadBusinessModel handleGetUploadUrlResult()"));
    }

    /**
     * Maps a fraction to a whole percent capped at 100: 0.456 gives 45.6, shown as "45%", and 1.2
     * gives 120, shown as "100%".
     */
    private void updateProgress(String type, final float progress) {
        float percent = progress * 100.f;
        final int value = (int) (percent > 100 ? 100 : percent);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (uploadDialog != null) {
                    uploadDialog.setTip(value + "%");
                }
            }
        });
    }

    /**
     * Status 0 copies the URL to the clipboard and shows it in the dialog; any other status shows
     * a failure tip. Either way the dialog is closed after a delay, and the listener gets the URL
     * once and is then cleared.
     */
    private void onUploadFinished(final int status, String taskId, final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (uploadDialog != null) {
                    if (status == 0) {
                        ClipboardManager cmb = (ClipboardManager) appContext
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("text", url);
                        cmb.setPrimaryClip(clip);

                        uploadDialog.hideProgress();
                        uploadDialog.setContent("上传成功,下载地址：\n" + url);
                        uploadDialog.setTip("已复制到剪贴板");
                    } else {
                        uploadDialog.setTip("上传失败");
                    }

                    dismissDialogDelayed();
                }

                if (resultListener != null) {
                    resultListener.onUploaded(url);
                    resultListener = null;
                }
            }
        });
    }

    /**
     * Captures the current dialog so that, 5000 ms later, only that same instance is dismissed; a
     * newer dialog from a later shake is left open.
     */
    private void dismissDialogDelayed() {
        final IKLogUploadDialog dialog = uploadDialog;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (uploadDialog != null && uploadDialog == dialog) {
                    uploadDialog.dismiss();
                }
            }
        }, 5000);
    }

    /**
     * Dismisses the dialog, which re-enables shake detection through its dismiss listener, and
     * shows a toast only when appContext was set by startShakeUpload.
     */
    private void showErrorToast(final int errorType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }

                if (appContext != null) {
                    if (errorType == zipFailure) {
                        ToastUtils.show("压缩失败，请重试...");
                    } else if (errorType == uploadFailure) {
                        ToastUtils.show("上传失败，请重试...");
                    }
                }
            }
        });
    }

    /**
     * Expects dm_error, error_msg and a response array whose entries hold method, url, effect_url
     * and "headers" and "form" objects that map each key to an array of values.
     */
    private UploadUrlResultEntity parseUploadUrlResult(String content) {
        UploadUrlResultEntity urlResult = new UploadUrlResultEntity();
        try {
            JSONObject json = new JSONObject(content);
            urlResult.dm_error = json.optInt("dm_error");
            urlResult.error_msg = json.optString("error_msg");

            JSONArray array = json.optJSONArray("response");

            if (array != null && array.length() > 0) {
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jj = array.optJSONObject(i);
                    UploadUrlEntity ue = new UploadUrlEntity();
                    ue.method = jj.optString("method");
                    ue.url = jj.optString("url");
                    ue.effect_url = jj.optString("effect_url");

                    UploadUrlHeaderEntity header = new UploadUrlHeaderEntity();
                    JSONObject uhj = jj.optJSONObject("headers");
                    if (uhj != null) {
                        // Only the first value of each array is kept: {"k":["a","b"]} yields k
                        // mapped to "a"; keys with empty arrays are dropped.
                        for (Iterator<String> keys = uhj.keys(); keys.hasNext(); ) {
                            String key = keys.next().toString();
                            JSONArray items = uhj.optJSONArray(key);
                            if (items != null && items.length() > 0) {
                                header.map.put(key, items.optString(0));
                            }
                        }
                        ue.headers = header;
                    }

                    UploadUrlFormEntity form = new UploadUrlFormEntity();
                    JSONObject fj = jj.optJSONObject("form");
                    if (fj != null) {
                        for (Iterator<String> keys = fj.keys(); keys.hasNext(); ) {
                            String key = keys.next().toString();
                            JSONArray items = fj.optJSONArray(key);
                            if (items != null && items.length() > 0) {
                                form.map.put(key, items.optString(0));
                            }
                        }
                        ue.formModel = form;
                    }

                    urlResult.response.add(ue);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON leaves whatever fields were read before the failure, and the entity
            // is still returned.
            e.printStackTrace();
        }

        return urlResult;
    }

    /**
     * The annotation path matches the URL that requestUploadToken resolves and sets explicitly.
     */
    @UrlBuilder.RequestInfo(path = "Uploadlog_HOST/api/upload/token", builder = UploadUrlBuilder.class)
    class ReqUploadTokenParam extends ParamEntity {
        List<ReqUploadUrlParamEntity> resource;
    }

    class StringResponse extends ModelHttpResponse<String> {

        StringResponse(Class<String> clazz) {
            super(clazz);
        }

        /**
         * Keeps the raw body as the result and ignores the parsed JSON; parsing counts as
         * successful whenever a body is present.
         */
        @Override
        public boolean parse(String body, JSONObject json) {
            data = body;
            return body != null;
        }

        @Override
        public String getResult() {
            return getString();
        }

        public String getString() {
            return data;
        }

    }

    /**
     * Returns null for a null or empty list; uploadZip always passes a one-element list. Each
     * model becomes an object with type, length, task and the base64 digest under "md5", and a
     * model whose put fails is left out.
     */
    private JSONArray buildUploadJson(List<UploadFileModel> list) {
        if (list == null || list.size() <= 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (UploadFileModel model : list) {
            JSONObject o = new JSONObject();
            try {
                o.put("type", model.type);
                o.put("length", model.length);
                o.put("md5", model.base64);
                o.put("task", model.task);
                jsonArray.put(o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Resolves the host placeholder in the path and converts the JSON array into typed entities by
     * round-tripping through its string form.
     */
    private Observable<ModelHttpResponse<String>> requestUploadToken(Context context, JSONArray jsonArray, HttpCallback<ModelHttpResponse<String>> callback) {
        ReqUploadTokenParam param = new ReqUploadTokenParam();
        param.requestUrl = UrlHostResolver.INSTANCE.resolveUrl("Uploadlog_HOST/api/upload/token");
        param.resource = SafeJsonUtils.fromJsonList(jsonArray.toString(), ReqUploadUrlParamEntity.class);

        return HttpClient.getInstance(context).request(param, new StringResponse(String.class), callback, (byte) 0);
    }

    /**
     * When the digest comes back null, both realMd5 and base64 stay unset; a base64 encoding
     * failure leaves base64 as an empty string.
     */
    private void fillFileDigests(UploadFileModel model, File file) {
        byte[] sum = FileMd5Util.fileMd5(file);
        if (sum != null) {
            model.realMd5 = FileMd5Util.toHexString(sum);
            String base64 = "";
            try {
                base64 = Base64.encodeToString(sum, Base64.NO_WRAP);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            model.base64 = base64;
        }
    }

    private Observable<UploadResponse> startUploadTask(UploadListener listener, UploadFileModel model) {
        // The local path is copied onto the URL entity because uploadByUrl reads the file from
        // there.
        model.uploadUrlEntity.fileLocalPath = model.filePath;

        return uploadByUrl(model.uploadUrlEntity, listener);
    }

    private Observable<UploadResponse> uploadByUrl(UploadUrlEntity entity, UploadListener listener) {
        ReqUploadParam param = new ReqUploadParam(entity.url, new File(entity.fileLocalPath));
        param.method = entity.method;
        // The headers go into a new LinkedHashMap, so the request does not share the parsed
        // entity's map.
        param.headers(new LinkedHashMap<>(entity.headers.map));
        return UploadManager.upload(listener, param);
    }
}
