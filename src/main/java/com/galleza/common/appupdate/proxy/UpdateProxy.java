package com.galleza.common.appupdate.proxy;

import android.content.Context;

import com.galleza.common.appupdate.entity.UpdateEntity;
import com.galleza.common.appupdate.service.DownloadCallback;

/**
 * One running update check, handed to the prompter.
 */
public interface UpdateProxy {
    Context context();

    /**
     * Downloads the entity's APK and installs it when done (unless callback.onFinish says no).
     */
    void startDownload(UpdateEntity updateEntity, DownloadCallback callback);
}
