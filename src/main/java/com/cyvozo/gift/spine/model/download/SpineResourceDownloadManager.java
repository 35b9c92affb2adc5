/*
 * Keeps a local folder of gift animation resources, each fetched as a zip archive and extracted
 * into a directory named after the encoded zip URL. The two update methods record each resource's
 * necessary flag in a shared map, start downloads at once for entries flagged 1, and then prune
 * existing directories according to those flags. downloadSpineResource fetches a single resource
 * on demand and reports the outcome through a callback. Both download pipelines skip work when the
 * extracted directory already exists, download into the resource folder, add a .zip suffix, unzip
 * on the io scheduler and then delete the archive.
 */
package com.cyvozo.gift.spine.model.download;

import android.text.TextUtils;

import com.cyvozo.gift.common.FileUtils;
import com.cyvozo.gift.common.ZipUtils;
import com.cyvozo.gift.spine.model.BaseGiftExtraModel;
import com.cyvozo.gift.spine.model.MP4ResourceModel;
import com.cyvozo.gift.spine.model.SpineResourcesModel;
import com.cyvozo.gift.spine.model.callback.ModelCallback;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.util.EncodeUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.network.download.DownloadManager;
import com.quavatro.cyvozo.network.download.DownloadResponse;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SpineResourceDownloadManager {

    private static final String TAG = SpineResourceDownloadManager.class.getSimpleName();

    /**
     * Lazily copies the instance held by InstanceHolder, whose static field is created when that
     * nested class is first loaded, so every caller gets the same manager and shares its
     * necessaryFlags map.
     */
    public static SpineResourceDownloadManager getInstance() {
        if (instance == null) {
            instance = InstanceHolder.instance;
        }
        return instance;
    }

    private static SpineResourceDownloadManager instance = null;

    /**
     * Absolute path of the spine_resource folder inside the app's private files directory, fixed
     * at construction; downloads, renames, unzips and cleanup all resolve their paths under it.
     */
    private String resourceDir = ContextUtils.getContext().getFilesDir().getAbsolutePath() + File.separator + "spine_resource";

    /**
     * Rebuilds the same path if the field has been set to null, so the existence checks in both
     * pipelines always get a usable folder path.
     */
    public String getResourceDir() {
        if (resourceDir == null) {
            resourceDir = ContextUtils.getContext().getFilesDir().getAbsolutePath() + File.separator + "spine_resource";
        }
        return resourceDir;
    }

    /**
     * Maps an encoded zip URL, which is also the name of its extracted directory, to that
     * resource's necessary value. Both update methods add or overwrite entries; nothing shown
     * removes them, so flags from earlier calls still apply during later cleanups.
     */
    private HashMap<String, Integer> necessaryFlags = new HashMap<String, Integer>();

    /**
     * Records each model's flag, starts downloads for necessary entries without a callback, then
     * prunes the resource folder. A null model or a null extra model ends the whole method, which
     * skips the remaining models and the cleanup.
     */
    public void updateMP4Resources(List<MP4ResourceModel> models, boolean load) {
        for (MP4ResourceModel model : models) {
            if (model == null)
                return;
            BaseGiftExtraModel extra = model.getExtraModel();
            if (extra == null)
                return;

            int necessary = model.necessary;
            // The encoded URL is the key that cleanResourceDirs matches against directory names,
            // because the download pipeline names the extracted folder with this same encoding.
            String cacheZipFilePath = EncodeUtils.encode(extra.zipUrl);
            necessaryFlags.put(cacheZipFilePath, necessary);

            // necessary resources are downloaded right away
            if (necessary == 1)
                downloadZipWithRetry(extra, 0, null);
        }
        cleanResourceDirs(necessaryFlags);
    }

    /**
     * Same flow as updateMP4Resources for spine models, except that a null or empty list returns
     * before any flag is recorded or any cleanup runs.
     */
    public void updateSpineResources(List<SpineResourcesModel> models, boolean load) {
        if (models == null || models.size() == 0)
            return;

        for (SpineResourcesModel model : models) {
            if (model == null)
                return;

            BaseGiftExtraModel extra = model.getExtraModel();
            if (extra == null)
                return;

            int necessary = model.necessary;
            String cacheZipFilePath = EncodeUtils.encode(extra.zipUrl);
            necessaryFlags.put(cacheZipFilePath, necessary);

            // necessary resources are downloaded right away
            if (necessary == 1)
                downloadZipWithRetry(extra, 0, null);
        }
        cleanResourceDirs(necessaryFlags);
    }

    /**
     * Only directories whose names appear in the map are considered; unknown directories and loose
     * files are left alone. Flag 0 deletes once the directory is older than the limit, flag 1
     * always keeps it, and any other value deletes it at once.
     */
    private void cleanResourceDirs(HashMap<String, Integer> resourceFiles) {
        try {
            // listFiles returns null if the folder is missing or cannot be read; the loop would
            // then throw, and the catch below turns that into a logged no-op.
            File[] files = new File(resourceDir).listFiles();
            for (File file : files) {
                if (file != null && file.isDirectory()) {
                    // The map key is the directory name, which is the encoded zip URL.
                    String cacheDir = file.getName();
                    if (!TextUtils.isEmpty(cacheDir) && resourceFiles.containsKey(cacheDir)) {

                        // The value is unboxed into an int; containsKey above ensures the key is
                        // present, so a null value could only come from a null flag having been
                        // stored.
                        int necessary = resourceFiles.get(cacheDir);
                        if (necessary == 0) {
                            // optional resources expire after 15 days
                            long lastModify = file.lastModified();
                            // The limit is 1000*60*60*24*15 = 1,296,000,000 ms, which still fits
                            // in an int, so this multiplication does not overflow before being
                            // compared with the long difference. The age is measured from the
                            // directory's own lastModified time.
                            if (System.currentTimeMillis() - lastModify > 1000 * 60 * 60 * 24 * 15) {
                                deleteRecursively(file.getAbsolutePath());
                            }
                        } else if (necessary != 1) {
                            deleteRecursively(file.getAbsolutePath());
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a plain file directly. For a directory, deletes each file below it, descends into
     * subdirectories, then deletes the directory itself.
     */
    private static void deleteRecursively(String filePath) {
        File file = new File(filePath);
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            String[] fileList = file.list();
            // file.list() can return null on an I/O error, which would throw here; the callers do
            // not catch this except through cleanResourceDirs' try block.
            for (int i = 0; i < fileList.length; i++) {
                File delFile;
                if (filePath.endsWith(File.separator)) {
                    delFile = new File(filePath + fileList[i]);
                } else {
                    delFile = new File(filePath + File.separator + fileList[i]);
                }
                if (delFile.isFile()) {
                    AppLogger.info(TAG, "delete useless spine file" + delFile.getAbsolutePath());
                    delFile.delete();
                }
                if (delFile.isDirectory()) {
                    // Subdirectories are joined with "/" rather than File.separator; on Android
                    // both are the same character.
                    deleteRecursively(filePath + "/" + fileList[i]);
                }
            }
            // The directory is removed last, after its contents, because File.delete only removes
            // empty directories.
            file.delete();
        }
    }

    public String extractFileName(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        int start = url.lastIndexOf("/");
        int end = url.lastIndexOf(".");
        String targetName = (start < 0 || end <= start) ? null : url.substring(start + 1, end);

        return targetName;
    }

    public void downloadSpineResource(BaseGiftExtraModel model, ModelCallback callBack) {
        downloadZipFileFromNet(model, callBack);
    }

    /**
     * Background download used by the update methods. It passes its own callback on to retries and
     * calls onLoaded only after a successful unzip. Empty URLs, already extracted resources,
     * failed downloads and missing zip files are simply filtered out, with no callback and no
     * retry.
     */
    private synchronized void downloadZipWithRetry(final BaseGiftExtraModel extra, final int count, final ModelCallback callBack) {
        rx.Observable.just(extra)
                .filter(new Func1<BaseGiftExtraModel, Boolean>() {
                    @Override
                    public Boolean call(BaseGiftExtraModel extra) {
                        boolean ret = !TextUtils.isEmpty(extra.zipUrl);
                        return ret;
                    }
                })
                .filter(new Func1<BaseGiftExtraModel, Boolean>() {
                    @Override
                    public Boolean call(BaseGiftExtraModel extra) {
                        String cacheZipFileName = EncodeUtils.encode(extra.zipUrl);
                        // The check runs against the extracted directory, not the zip, so a
                        // leftover .zip from an interrupted run does not stop a new download.
                        boolean ret = !FileUtils.isExistingDir(getResourceDir() + File.separator + cacheZipFileName);
                        return ret;
                    }
                })
                .flatMap(new Func1<BaseGiftExtraModel, Observable<DownloadResponse>>() {
                    @Override
                    public Observable<DownloadResponse> call(BaseGiftExtraModel extra) {
                        String zipUrl = extra.zipUrl;
                        ReqDonwloadParam param = new ReqDonwloadParam(extra.zipUrl);
                        // The download is saved under the encoded URL with no extension; the map
                        // step below renames it so that the extracted folder can take the bare
                        // encoded name.
                        param.fileName = EncodeUtils.encode(zipUrl);
                        param.folder = resourceDir;
                        return DownloadManager.download(param);
                    }
                })
                .filter(new Func1<DownloadResponse, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse rspDownloadInfo) {
                        boolean success = rspDownloadInfo != null && rspDownloadInfo.isSuccess();
                        return success;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<DownloadResponse, File>() {
                    @Override
                    public File call(DownloadResponse rspDownloadInfo) {
                        String fileName = rspDownloadInfo.getFileName() + ".zip";
                        String zipFile = resourceDir + File.separator + fileName;
                        FileUtils.renameFile(resourceDir, rspDownloadInfo.getFileName(), fileName, true);
                        return new File(zipFile);
                    }
                })
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File zipFile) {
                        boolean exist = zipFile.exists();
                        return exist;
                    }
                })
                .flatMap(new Func1<File, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(final File zipFile) {
                        // Removing ".zip" restores the encoded URL, so the output folder matches
                        // the name checked by the existence filter and by cleanResourceDirs.
                        String folderName = zipFile.getName().replace(".zip", "");
                        return unzipFile(zipFile.getAbsolutePath(), folderName);
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSucess) {
                        // A retry starts a whole new pipeline with count + 1. Starting from 0, the
                        // calls with count 0, 1 and 2 each start one more attempt, so at most four
                        // attempts run in total.
                        if (!isSucess) {
                            // retry up to three more times when unzipping fails
                            if (count < 3) {
                                downloadZipWithRetry(extra, count + 1, callBack);
                            }
                        } else {
                            if (callBack != null)
                                callBack.onLoaded();
                        }

                    }
                })
                .subscribe(new DefaultSubscriber("SpineResourceDownloadManager downloadZipFileFromNet()"));
    }

    /**
     * Extracts the zip into resourceDir/folderName when subscribed, on the io scheduler. The
     * archive is deleted whether the unzip succeeds or fails, so a failed attempt leaves no zip
     * behind for the next download.
     */
    private synchronized Observable<Boolean> unzipFile(final String zipPath, final String folderName) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean done = false;
                try {
                    String outputFolder = resourceDir + File.separator + folderName;
                    // An IOException leaves done false, so the failure path below deletes the zip
                    // and the caller receives false instead of an error.
                    done = ZipUtils.unzip(zipPath, outputFolder);
                    if (done) {
                        // 解压成功 删除zip
                        FileUtils.deleteFile(zipPath);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!done) {
                    FileUtils.deleteFile(zipPath);
                }
                return done;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * On-demand fetch that reports every outcome through the optional callback. onLoaded is called
     * when the folder already exists or the unzip succeeds. onError is called for an empty URL, a
     * failed download response, a missing renamed file, a failed unzip or any error in the chain.
     */
    private synchronized void downloadZipFileFromNet(final BaseGiftExtraModel model, final ModelCallback callBack) {
        AppLogger.info("GiftMessage_" + TAG, "addSpineLostGiftToQueue spine downloadSpineZipResource zip_url:" + model.zipUrl);
        rx.Observable.just(model)
                .filter(new Func1<BaseGiftExtraModel, Boolean>() {

                    @Override
                    public Boolean call(BaseGiftExtraModel rspSpineGiftZip) {
                        boolean ret = !TextUtils.isEmpty(rspSpineGiftZip.zipUrl);
                        if (!ret) {
                            AppLogger.info(TAG, " zip_url isEmpty, callBack.onDownFail");
                            if (callBack != null)
                                callBack.onError();
                        }
                        return ret;
                    }
                })
                .filter(new Func1<BaseGiftExtraModel, Boolean>() {
                    @Override
                    public Boolean call(BaseGiftExtraModel rspSpineGiftZip) {
                        String cacheZipFileName = EncodeUtils.encode(rspSpineGiftZip.zipUrl);
                        // An existing directory means the resource is ready, so the callback fires
                        // here and the filter stops the download.
                        boolean ret = FileUtils.isExistingDir(getResourceDir() + File.separator + cacheZipFileName);
                        if (ret) {
                            AppLogger.info(TAG, " spine exist, callBack.onResult");
                            if (callBack != null)
                                callBack.onLoaded();
                        }
                        return !ret;
                    }
                })
                .flatMap(new Func1<BaseGiftExtraModel, rx.Observable<DownloadResponse>>() {
                    @Override
                    public rx.Observable<DownloadResponse> call(BaseGiftExtraModel giftExtra) {
                        String zipUrl = giftExtra.zipUrl;
                        ReqDonwloadParam param = new ReqDonwloadParam(giftExtra.zipUrl);
                        param.fileName = EncodeUtils.encode(zipUrl);
                        param.folder = resourceDir;
                        AppLogger.info(TAG, "DownloadWorker.download return null zip_url:" + giftExtra.zipUrl);
                        return DownloadManager.download(param);
                    }
                })
                .filter(new Func1<DownloadResponse, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse rspDownloadInfo) {
                        // A null response is treated like an unsuccessful one, so the callback
                        // always hears about failed downloads before the item is dropped.
                        boolean success = rspDownloadInfo != null && rspDownloadInfo.isSuccess();
                        if (!success) {
                            AppLogger.info(TAG, " rspDownloadInfo no success, callBack.onDownFail");
                            if (callBack != null)
                                callBack.onError();
                        }
                        return success;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<DownloadResponse, File>() {
                    @Override
                    public File call(DownloadResponse rspDownloadInfo) {
                        String fileName = rspDownloadInfo.getFileName() + ".zip";
                        String zipFile = resourceDir + File.separator + fileName;
                        // The final true argument is passed to FileUtils.renameFile; its meaning
                        // is not shown here.
                        FileUtils.renameFile(resourceDir, rspDownloadInfo.getFileName(), fileName, true);
                        return new File(zipFile);
                    }
                })
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File zipFile) {
                        boolean exist = zipFile.exists();
                        if (!exist) {
                            AppLogger.info(TAG, " file no exists, callBack.onDownFail");
                            if (callBack != null)
                                callBack.onError();
                        }
                        return exist;
                    }
                })
                .flatMap(new Func1<File, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(final File zipFile) {
                        String folderName = zipFile.getName().replace(".zip", "");
                        return unzipFile(zipFile.getAbsolutePath(), folderName);
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSuccess) {
                        // Unlike downloadZipWithRetry, a failed unzip is not retried; it is
                        // reported once through onError.
                        if (callBack != null) {
                            if (!isSuccess) {
                                AppLogger.info("GiftMessage_" + TAG, " zipToFileObs err, callBack.onDownFail");
                                callBack.onError();
                            } else {
                                callBack.onLoaded();
                            }
                        }
                    }
                })
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        AppLogger.info(TAG, " onErrorReturn, callBack.onDownFail");
                        if (callBack != null)
                            callBack.onError();
                        return null;
                    }
                })
                .subscribe(new DefaultSubscriber<Boolean>("SpineResourceDownloadManager downloadZipFileFromNet(final BaseGiftExtraModel model, final ISpineDownloadResouceCallBack callBack)"));
    }

    /**
     * Holder for the single shared instance; the JVM runs its static initializer once, when the
     * class is first used through getInstance.
     */
    private static class InstanceHolder {
        private final static SpineResourceDownloadManager instance = new SpineResourceDownloadManager();
    }
}
