package com.galleza.common.appupdate.listener;

import com.galleza.common.appupdate.entity.UpdateEntity;

/**
 * Receives the result of UpdateParser.parseAsync.
 */
public interface UpdateResultCallback {
    void onResult(UpdateEntity entity);
}
