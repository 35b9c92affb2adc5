/*
 * Tracks audio file downloads in a process-wide singleton so they can all be cancelled at once.
 * Each AudioDownloadCallback adds its URL to the shared downloadUrls list when its download
 * starts. If it carries a listener, it also adds itself to downloadCallbacks. cancelDownloads
 * cancels every recorded URL through DownloadManager, detaches each registered listener so later
 * success or failure events report nothing, and empties both lists.
 */
package com.quavatro.cyvozo.business.imchat.manager;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.imchat.entity.body.AudioFileDownloadModel;
import com.quavatro.cyvozo.network.download.DownloadCallback;
import com.quavatro.cyvozo.network.download.DownloadManager;
import com.quavatro.cyvozo.network.download.DownloadResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioDownloadManager {
    private static final String TAG = AudioDownloadManager.class.getSimpleName();
    /**
     * Copy-on-write lists let callbacks append while cancelDownloads iterates without a
     * ConcurrentModificationException; each loop walks a snapshot taken when it starts.
     */
    private List<String> downloadUrls = new CopyOnWriteArrayList<>();
    private List<AudioDownloadCallback> downloadCallbacks = new CopyOnWriteArrayList<>();

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a
     * reference to a half-built instance.
     */
    private static volatile AudioDownloadManager instance;

    public static AudioDownloadManager getInstance() {
        if (instance == null) {
            synchronized (AudioDownloadManager.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from creating two instances.
                if (instance == null) {
                    instance = new AudioDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 取消下载音频文件
     */
    public void cancelDownloads() {
        // Returns early when no download URL has been recorded.
        if (CollectionUtils.isEmpty(downloadUrls)) {
            return;
        }
        for (String url : downloadUrls) {
            DownloadManager.cancel(url);
        }
        downloadUrls.clear();
        // Each listener is nulled before the callbacks are dropped, so a download that still
        // finishes reaches onSuccess or onFailure with no listener and reports nothing.
        for (int i = 0; i < downloadCallbacks.size(); i++) {
            downloadCallbacks.get(i).listener = null;
        }
        downloadCallbacks.clear();
    }


    private class AudioDownloadCallback extends DownloadCallback {
        AudioDownloadManager manager;
        public AudioDownloadListener listener;
        private AudioFileDownloadModel model;

        @Override
        public void onStart(String url) {
            super.onStart(url);
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Empty URLs returned above, so only real URLs become cancellable; a callback without
            // a listener is not kept because there is nothing to detach.
            manager.downloadUrls.add(url);
            if (listener != null) {
                manager.downloadCallbacks.add(this);
            }
        }

        @Override
        public void onProgress(DownloadResponse response) {

        }

        @Override
        public void onSuccess(DownloadResponse response) {
            // Success is reported only when both a model and a listener are present; onFailure
            // applies the same check in one condition.
            if (this.model == null) return;
            if (listener != null) listener.onDownloadSuccess(model);
        }

        @Override
        public void onFailure(DownloadResponse response, String info, Exception exception) {
            if (listener != null && this.model != null)
                listener.onDownloadFailed(model);
        }
    }


}
