package com.galleza.common.appupdate.proxy;

import com.galleza.common.appupdate.entity.PromptEntity;
import com.galleza.common.appupdate.entity.UpdateEntity;

/**
 * Shows a found update to the user; the download starts through updateProxy.startDownload.
 */
public interface UpdatePrompter {
    void prompt(UpdateEntity updateEntity, UpdateProxy updateProxy, PromptEntity promptEntity);
}
