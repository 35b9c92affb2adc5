/*
 * Fetches gift animation archives, checks them and unpacks them into per-type folders in app
 * storage. downloadAll walks a resource list and starts a silent download for each necessary SVGA
 * model, while downloadWithCallback does the same for one model and reports every outcome to a
 * ModelCallback. Both build an RxJava chain: skip an empty URL, skip when the target folder
 * already holds files, download, rename to .zip on an IO thread, verify the MD5, unzip through
 * unzipToDirectory, then notify. The archive URL encoded by EncodeUtils names the downloaded file,
 * its .zip and the unpacked folder, which ties the existence check to the unzip target.
 */
package com.cyvozo.gift.spine.model.download;

import android.text.TextUtils;

import com.cyvozo.gift.common.FileUtils;
import com.cyvozo.gift.common.TextSpanUtils;
import com.cyvozo.gift.common.ZipUtils;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.cyvozo.gift.spine.SpineLogMessages;
import com.cyvozo.gift.spine.model.BaseGiftExtraModel;
import com.cyvozo.gift.spine.model.SVGAExtraModel;
import com.cyvozo.gift.spine.model.callback.ModelCallback;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.util.EncodeUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.network.download.DownloadManager;
import com.quavatro.cyvozo.network.download.DownloadResponse;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SpineResourceDownloader {

    /**
     * Computed when the class loads, so the application context must be available by then;
     * getSvgaDir rebuilds it if it is ever null.
     */
    private static String svgaDir = ContextUtils.getContext().getFilesDir().getAbsolutePath() + File.separator + "svga";

    /**
     * Each call gives a new instance, so the synchronized methods lock per instance only, not
     * across downloaders.
     */
    public static SpineResourceDownloader create() {
        return new SpineResourceDownloader();
    }

    public static String getSvgaDir() {

        if (svgaDir == null) {
            svgaDir = ContextUtils.getContext().getFilesDir().getAbsolutePath() + File.separator + "svga";
        }
        return svgaDir;
    }

    /**
     * Get directory by asset type
     *
     * @param giftType type of asset or gift resource
     * @return path of the directory
     */
    public static String getGiftDir(int giftType) {
        // Every type other than SVGA_RESOURCE uses the download manager's resource directory, the
        // same one the cleaner prunes.
        String resourceDir = SpineResourceDownloadManager.getInstance().getResourceDir();
        switch (giftType) {
            case GiftResourceModel.SVGA_RESOURCE:
                resourceDir = getSvgaDir();
                break;
            default:
        }

        File file = new File(resourceDir);
        // The folder is created on demand, parents included, so later steps can write into it; the
        // result of mkdirs is not checked.
        if (!file.exists()) {
            file.mkdirs();
        }
        AppLogger.info("---->giftType:" + giftType + "---path:" + resourceDir);
        return resourceDir;
    }

    /**
     * Downloads the SVGA resources of the list that are marked as necessary.
     */
    public void downloadAll(List<? extends GiftResourceModel> giftResources, boolean forceDownload) {
        // An empty or null list only logs step 1 and starts nothing.
        if (giftResources == null || giftResources.size() == 0) {
            AppLogger.info(SpineLogMessages.downloadStepLabel(1));
            return;
        }

        BaseGiftExtraModel effectModel;
        for (GiftResourceModel model : giftResources) {
            if (model == null || model.extra == null) {
                continue;
            }

            // Only models reporting type 6, the SVGA model, are handled; spine models (type 1) and
            // MP4 models (type 7) are skipped here.
            if (6 == model.type()) {
                effectModel = (SVGAExtraModel) model.getExtraModel();
            } else {
                continue;
            }
            if (effectModel == null) {
                continue;
            }
            AppLogger.info(SpineLogMessages.downloadStepDetail(2, effectModel.zipUrl));

            // Only resources whose necessary flag is 1 are fetched now, with a null callback, so
            // nothing is told the result.
            if (model.necessary == 1) {
                downloadZipFromNet(effectModel, 0, null);
            }

        }

    }


    /**
     * Downloads and unzips a single resource unless it is present already,
     * reporting success or failure to the callback.
     */
    public void downloadWithCallback(BaseGiftExtraModel effectModel, ModelCallback callback) {
        // A null model returns silently, and the callback is not called.
        if (effectModel == null) {
            return;
        }
        downloadIfMissing(effectModel, callback);
    }

    /**
     * Download Asset Zip through internet, unzip to directory.
     */
    synchronized private void downloadZipFromNet(BaseGiftExtraModel model, int itemType, final ModelCallback callback) {
        // The folder is chosen from the extra model's own type field, not from the resource
        // model's type().
        final String giftDir = getGiftDir(model.type);
        // Captured once for the MD5 step, which runs later on an IO thread.
        final String expectedMd5 = model.md5;
        TextSpanUtils.getFileSuffix(model.type);

        // Observable.just emits at subscribe time, so the first filters run on the calling thread
        // while this method's lock is held; the steps after observeOn run on IO threads outside
        // the lock.
        Observable.just(model)
                //-------------1.zip_url校验
                .filter(new Func1<BaseGiftExtraModel, Boolean>() {
                    @Override
                    public Boolean call(BaseGiftExtraModel effectModel) {
                        // A blank URL is dropped silently here, whereas downloadIfMissing reports
                        // it to its callback.
                        return !TextUtils.isEmpty(effectModel.zipUrl);
                    }
                })
                //-------------2.zip是否存在
                .filter(new Func1<BaseGiftExtraModel, Boolean>() {
                    @Override
                    public Boolean call(BaseGiftExtraModel effectModel) {
                        // Checks the unpacked folder, not the zip. E.g. a URL that encodes to X
                        // downloads to X, is renamed X.zip and is unzipped into X, which is the
                        // path tested here.
                        String encodeFileName = EncodeUtils.encode(effectModel.zipUrl);
                        String filePath = giftDir + File.separator + encodeFileName;
                        boolean exist = FileUtils.hasFiles(filePath);
                        AppLogger.info(SpineLogMessages.downloadStepDetail(3, filePath, Boolean.toString(exist)));
                        return !exist;
                    }
                })
                //--------------3.请求下载
                .flatMap(new Func1<BaseGiftExtraModel, Observable<DownloadResponse>>() {
                    @Override
                    public Observable<DownloadResponse> call(BaseGiftExtraModel effectModel) {
                        String zip_url = effectModel.zipUrl;
                        // The downloaded file is named by the encoded URL with no extension; the
                        // rename step adds .zip.
                        ReqDonwloadParam downloadParam = new ReqDonwloadParam(effectModel.zipUrl);
                        downloadParam.fileName = EncodeUtils.encode(zip_url);
                        downloadParam.folder = giftDir;

                        AppLogger.info(SpineLogMessages.downloadStepLabel(4));
                        // The encoded name and the type folder decide where DownloadManager writes
                        // the file.
                        return DownloadManager.download(downloadParam);
                    }
                })
                //----------------4.解析下载结果
                .filter(new Func1<DownloadResponse, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse rspDownloadInfo) {
                        AppLogger.info(SpineLogMessages.downloadStepDetail(5, Boolean.toString(rspDownloadInfo.isSuccess())));
                        // A failed download ends the chain with no emission, so no later step
                        // runs.
                        return rspDownloadInfo.isSuccess();
                    }
                })
                //----------------6.获取zip文件
                .observeOn(Schedulers.io())
                .map(new Func1<DownloadResponse, File>() {
                    @Override
                    public File call(DownloadResponse downloadResponse) {
                        // This runs on an IO thread because of the observeOn above; the path built
                        // here must match the rename target, e.g. X becomes giftDir/X.zip.
                        String newFileName = downloadResponse.getFileName() + ".zip";
                        String filePath = giftDir + File.separator + newFileName;
                        FileUtils.renameFile(giftDir, downloadResponse.getFileName(), newFileName, true);
                        File file = new File(filePath);
                        AppLogger.info(SpineLogMessages.downloadStepDetail(6, file.getAbsolutePath()));
                        return file;
                    }
                })
                //---------------------------7.判断zip文件
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        AppLogger.info("--->file exists:" + Boolean.toString(file.exists()));
                        AppLogger.info(SpineLogMessages.downloadStepLabel(7));
                        if (!file.exists()) {
                            return false;
                        }
                        // A mismatch deletes the zip, so the next attempt downloads it again; an
                        // empty expected MD5 always passes.
                        boolean verified = md5Matches(file, expectedMd5);
                        if (!verified) {
                            AppLogger.warn(TAG, " file md5 mismatch");
                            FileUtils.deleteFile(file.getAbsolutePath());
                        }
                        return verified;
                    }
                })
                //----------------8.解析文件
                .flatMap(new Func1<File, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(File zipFile) {
                        // Stripping .zip gives the folder name, e.g. X.zip unpacks into giftDir/X.
                        String dirName = zipFile.getName().replace(".zip", "");
                        return unzipToDirectory(giftDir, zipFile.getAbsolutePath(), dirName);
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSuccess) {
                        // onLoaded fires for any emitted unzip result, true or false; on the
                        // downloadAll path the callback is null.
                        if (callback != null) {
                            callback.onLoaded();
                        }
                    }
                })

                //----------------9.错误时结束
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        // Any exception upstream becomes a single null emission, so
                        // DefaultSubscriber sees completion rather than an error.
                        AppLogger.info(SpineLogMessages.downloadStepLabel(9));
                        return null;
                    }
                })
                .subscribe(new DefaultSubscriber("SpineResourceDownloadManager downloadZipFileFromNet()"));
    }


    /**
     * Downloads the asset zip through internet unless it exists, unzips it to the directory
     * and reports the outcome of every step to the callback.
     */
    synchronized private void downloadIfMissing(BaseGiftExtraModel model, final ModelCallback callback) {
        // Same chain as downloadZipFromNet, but every branch that ends the chain first tells the
        // callback. It calls onLoaded when the folder already has files or unzipping succeeds, and
        // onError for an empty URL, a failed download, a missing or mismatched zip, a failed unzip
        // or any exception.
        final String giftDir = getGiftDir(model.type);
        final String expectedMd5 = model.md5;

        TextSpanUtils.getFileSuffix(model.type);

        Observable.just(model)
                //-------------1.zip_url校验
                .filter(new Func1<BaseGiftExtraModel, Boolean>() {
                    @Override
                    public Boolean call(BaseGiftExtraModel effectModel) {
                        boolean isEmpty = TextUtils.isEmpty(effectModel.zipUrl);
                        if (isEmpty) {
                            AppLogger.warn(TAG, " zip_url isEmpty, callBack.onDownFail");
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                        // Filtering out the item completes the chain without an emission, so this
                        // onError is the caller's only signal.
                        return !isEmpty;
                    }
                })
                //-------------2.zip是否存在
                .filter(new Func1<BaseGiftExtraModel, Boolean>() {
                    @Override
                    public Boolean call(BaseGiftExtraModel effectModel) {

                        String encodeFileName = EncodeUtils.encode(effectModel.zipUrl);
                        String filePath = giftDir + File.separator + encodeFileName;

                        boolean hasFiles = FileUtils.hasFiles(filePath);

                        AppLogger.info(SpineLogMessages.downloadStepDetail(3, filePath, Boolean.toString(hasFiles)));
                        if (hasFiles) {
                            AppLogger.warn(TAG, " svga exist, callBack.onResult");
                            if (callback != null) {
                                callback.onLoaded();
                            }
                        }
                        // Already unpacked: onLoaded fires and no download is made.
                        return !hasFiles;
                    }
                })
                //--------------3.请求下载
                .flatMap(new Func1<BaseGiftExtraModel, Observable<DownloadResponse>>() {
                    @Override
                    public Observable<DownloadResponse> call(BaseGiftExtraModel effectModel) {
                        String zip_url = effectModel.zipUrl;
                        ReqDonwloadParam downloadParam = new ReqDonwloadParam(effectModel.zipUrl);
                        downloadParam.fileName = EncodeUtils.encode(zip_url);
                        downloadParam.folder = giftDir;


                        AppLogger.info(SpineLogMessages.downloadStepLabel(4));
                        return DownloadManager.download(downloadParam);
                    }
                })
                //----------------4.解析下载结果
                .filter(new Func1<DownloadResponse, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse rspDownloadInfo) {


                        boolean success = rspDownloadInfo != null && rspDownloadInfo.isSuccess();


                        AppLogger.info(SpineLogMessages.downloadStepDetail(5, Boolean.toString(rspDownloadInfo.isSuccess())));
                        if (!success) {
                            AppLogger.warn(TAG, " rspDownloadInfo no success, callBack.onDownFail");
                            if (callback != null) {
                                callback.onError();
                            }
                        }

                        return success;
                    }
                })
                //----------------6.获取zip文件
                .observeOn(Schedulers.io())
                .map(new Func1<DownloadResponse, File>() {
                    @Override
                    public File call(DownloadResponse downloadResponse) {
                        // Adds .zip to the downloaded name, exactly as the silent path does, so
                        // step 8 can strip it back off.
                        String newFileName = downloadResponse.getFileName() + ".zip";
                        String filePath = giftDir + File.separator + newFileName;
                        FileUtils.renameFile(giftDir, downloadResponse.getFileName(), newFileName, true);
                        File file = new File(filePath);
                        AppLogger.info(SpineLogMessages.downloadStepDetail(6, file.getAbsolutePath()));
                        return file;
                    }
                })
                //---------------------------7.判断zip文件
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        boolean exists = file.exists();
                        AppLogger.info("--->file exists:" + Boolean.toString(exists));
                        AppLogger.info(SpineLogMessages.downloadStepLabel(7));

                        // A zip that exists but fails the MD5 check is deleted and then handled as
                        // missing, so either case reports onError once.
                        if (exists && !md5Matches(file, expectedMd5)) {
                            AppLogger.warn(TAG, " file md5 mismatch, callBack.onDownFail");
                            FileUtils.deleteFile(file.getAbsolutePath());
                            exists = false;
                        }

                        if (!exists) {
                            AppLogger.warn(TAG, " file no exists, callBack.onDownFail");
                            if (callback != null) {
                                callback.onError();
                            }
                        }

                        return exists;
                    }
                })
                //----------------8.解析文件
                .flatMap(new Func1<File, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(File zipFile) {
                        // The folder name is the zip name without .zip, matching the path tested
                        // in step 2.
                        String dirName = zipFile.getName().replace(".zip", "");
                        return unzipToDirectory(giftDir, zipFile.getAbsolutePath(), dirName);
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSuccess) {
                        if (callback != null) {
                            // Unlike the silent path, a false unzip result reports onError here.
                            if (!isSuccess) {
                                AppLogger.warn(TAG, " zipToFileObs err, callBack.onDownFail");
                                callback.onError();
                            } else {
                                callback.onLoaded();
                            }
                        }
                    }
                })

                //----------------9.错误时结束
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        AppLogger.info(SpineLogMessages.downloadStepLabel(9));
                        AppLogger.warn(TAG, " onErrorReturn, callBack.onDownFail");
                        // An exception thrown by the callback inside doOnNext also lands here, so
                        // onError can follow onLoaded.
                        if (callback != null) {
                            callback.onError();
                        }
                        return null;
                    }
                })
                .subscribe(new DefaultSubscriber("SpineResourceDownloadManager downloadZipFileFromNet()"));
    }


    /**
     * Unzip by pathname; the zip file is deleted when unzipping fails.
     */
    synchronized private Observable<Boolean> unzipToDirectory(final String giftDir, final String zipFilePath, final String unzipFileName) {

        // fromCallable defers the unzip until subscription, and subscribeOn runs it on an IO
        // thread.
        return Observable.fromCallable(new Func0<Boolean>() {
            @Override
            public Boolean call() {

                // Starts true but is overwritten by the result of ZipUtils.unzip, or set to false
                // when it throws IOException.
                boolean unzip = true;
                try {
                    String directName = giftDir + File.separator + unzipFileName;
                    unzip = ZipUtils.unzip(zipFilePath, directName);
                } catch (IOException e) {
                    e.printStackTrace();
                    unzip = false;
                }
                if (!unzip) {
                    // On failure the zip is removed; on success it stays next to the unpacked
                    // folder.
                    FileUtils.deleteFile(zipFilePath);
                }
                AppLogger.info(SpineLogMessages.downloadStepDetail(8, Boolean.toString(unzip)));
                return unzip;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Streams the file through an MD5 digest and compares its hex form with the expected value,
     * ignoring case and any spaces around the expected value.
     */
    private static boolean md5Matches(File file, String expectedMd5) {
        // An empty or null expected hash skips verification and counts as a match.
        if (TextUtils.isEmpty(expectedMd5)) {
            return true;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 8 KB chunks, so large archives are hashed without being loaded whole.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32
                // characters; e.g. byte -1 masks to 255 and prints ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(expectedMd5.trim());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on every path, and a failing close is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Log tag used by the warn calls; because it is static it is set at class load, before any
     * chain runs.
     */
    private static final String TAG = SpineResourceDownloader.class.getSimpleName();


}
