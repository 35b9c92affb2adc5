package com.galleza.common.appupdate.proxy;

/**
 * Told when a check finds no new version; without it the error callback gets CHECK_NO_NEW_VERSION.
 */
public interface NoUpdateCallback {
    void onNoUpdate();
}
