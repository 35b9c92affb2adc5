/*
 * Receives each UpdateError a check or download produces, when set in the config.
 */
package com.galleza.common.appupdate.listener;

import com.galleza.common.appupdate.entity.UpdateError;

public interface UpdateErrorCallback {
    void onError(UpdateError error);
}
