/*
 * Tracks the download of one accompaniment model and relays its lifecycle to up to two weakly held
 * listeners, so a registered screen can be collected while a download runs. start creates an
 * AccoDownloadTask, which calls back onStart, onProgress and onError, and finally onErrorCode or
 * onSuccess. State moves from 0 to 2 and then to 3 or 4. Calls that arrive from the task's
 * background thread are posted through a Handler, while onStart and onSuccess notify listeners
 * directly. progress and errorMessage are kept so a caller can read the latest values afterwards.
 */
package com.quavatro.cyvozo.business.room.acco;

import android.accounts.NetworkErrorException;
import android.os.Handler;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidEnv;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.room.acco.listener.AccoPlaybackListener;
import com.quavatro.cyvozo.business.room.acco.listener.AccoDownloadListener;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoLocalStore;
import com.quavatro.cyvozo.common.util.FileUtils;
import com.quavatro.cyvozo.entity.acco.AccoModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 伴奏下载器
 */
public class AccoDownloader {

    /**
     * Held weakly; every notification checks both the reference and its target for null.
     */
    private WeakReference<AccoPlaybackListener> listener;

    private AccoModel model;

    private int progress = 0;

    // 0 初始，2 下载中，3 完成，4 出错
    private int state = 0;

    private String errorMessage = "";

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the downloader.
     */
    private Handler handler = new Handler();

    private AccoDownloadTask downloadTask;

    private WeakReference<AccoDownloadListener> backupListener;

    public AccoDownloader(AccoModel model) {
        this.model = model;
    }

    public void setListener(AccoPlaybackListener listener) {
        this.listener = new WeakReference<AccoPlaybackListener>(listener);
    }

    public AccoModel getModel() {
        return model;
    }

    public void onError(Throwable error) {
        state = 4;
        // A null error still marks the download as failed, but it notifies no listener and keeps
        // the previous message.
        if (error == null) {
            return;
        }

        errorMessage = "下载出错";

        // The checks run in order and each match overwrites the message, so the last matching type
        // wins.
        if (error != null && error instanceof NetworkErrorException) {
            errorMessage = "网络异常";
        }

        if (error != null && error instanceof SocketTimeoutException) {
            errorMessage = "Socket连接超时";
        }

        if (error != null && error instanceof ConnectTimeoutException) {
            errorMessage = "Connect连接超时";
        }

        // Posted because this method is called from doInBackground; listeners get the fixed code
        // -2 rather than the task's -1.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && listener.get() != null) {
                    listener.get().onDownloadError(model.track.id, -2, errorMessage, progress);
                }
                if (backupListener != null && backupListener.get() != null) {
                    backupListener.get().onDownloadError(model.track.id, -2, errorMessage, progress);
                }

            }
        });

    }

    public void onStart() {
        state = 2;
        if (listener != null && listener.get() != null) {
            listener.get().onDownloadStart(model.track.id);
        }
        if (backupListener != null && backupListener.get() != null) {
            backupListener.get().onDownloadStart(model.track.id);
        }

    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }


    public String getErrorMessage() {
        return errorMessage;
    }


    /**
     * Each call builds a new task and replaces the reference that cancel uses, so an earlier task
     * can no longer be reached from here.
     */
    public void start() {
        downloadTask = new AccoDownloadTask(model, this);

        if (AndroidEnv.canUseExecutor) {
            downloadTask.executeOnExecutor(RxExecutors.Io);
        } else {
            downloadTask.execute();
        }

    }

    public void cancel() {
        try {
            if (downloadTask != null) {
                // Passing true asks for the worker to be interrupted; the task's copy loop also
                // stops once isCancelled returns true.
                downloadTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onErrorCode(final int code) {
        state = 4;
        // Code 0 means success, so it returns before any message or callback is set, after state
        // is already 4.
        if (code == 0) {
            return;
        }

        errorMessage = "未知错误";
        switch (code) {
            case -1:
                errorMessage = "下载出错-这种错误往往不用处理 只是知道出错了，应该会在其他地方处理";
                break;
            case 0:
                errorMessage = "下载正常完成";
                break;
            case 3:
                errorMessage = "在将临时文件转换成输出流的时候失败";
                break;
            case 2:
                errorMessage = "在创建临时文件的时候失败";
                break;
            case 5:
                errorMessage = "关闭输出流失败";
                break;
            case 4:
                errorMessage = "下载地址为空";
                break;
            case 1:
                errorMessage = "下载内容为空";
                break;
            // Only the two storage codes also show a toast to the user, in addition to the
            // listener callback.
            case 6:
                errorMessage = "SD卡不可用";
                ToastUtils.show(ContextUtils.getString(R.string.acco_download_sdcard_unavailable));
                break;
            case 7:
                errorMessage = "SD卡存储空间不足";
                ToastUtils.show(ContextUtils.getString(R.string.acco_download_no_memory));
                break;
            default:
                errorMessage = "未知错误";
                break;
        }


        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && listener.get() != null) {
                    listener.get().onDownloadError(model.track.id, code, errorMessage, progress);
                }
                if (backupListener != null && backupListener.get() != null) {
                    backupListener.get().onDownloadError(model.track.id, code, errorMessage, progress);
                }

            }
        });
    }

    public void onProgress(long finish, long size, long rate) {
        // Progress only moves forward, so there is at most one post for each new whole percent.
        if (rate > progress) {// 只有下载完成比例超过老的，才会去更新进度条
            progress = (int) rate;
            handler.post(progressRunnable);
        }
    }

    /**
     * Reads the field when it runs, so it may report a later percent than the one that scheduled
     * it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null && listener.get() != null) {
                listener.get().onDownloadProgress(model.track.id, progress);
            }
            if (backupListener != null && backupListener.get() != null) {
                backupListener.get().onDownloadProgress(model.track.id, progress);
            }
        }
    };

    /**
     * The temp file is renamed to its final name and the downloader marked collected in the local
     * store before listeners hear of completion, so a playlist they reload already lists it.
     */
    public void onSuccess() {
        state = 3;

        FileUtils.renameWithinDir(AccoFileUtil.getRootDir(), AccoFileUtil.getTempFileName(model), AccoFileUtil.getFileName(model), true);
        AccoLocalStore.getInstance().markCollected(this);

        if (listener != null && listener.get() != null) {
            listener.get().onDownloadComplete(model.track.id);
        }
        if (backupListener != null && backupListener.get() != null) {
            backupListener.get().onDownloadComplete(model.track.id);
        }
    }

    /**
     * Removes only the final file in the root directory; a leftover .tmp file stays in place.
     */
    public void deleteFile() {

        if (!AccoFileUtil.isValid(model)) {
            return;
        }

        String path = AccoFileUtil.getFilePath(model);
        File songPath = new File(path);
        songPath.delete();
    }
}
