package com.galleza.common.appupdate.proxy;

import com.galleza.common.appupdate.entity.UpdateEntity;
import com.galleza.common.appupdate.listener.UpdateResultCallback;

/**
 * Turns the version-check response into an UpdateEntity.
 */
public interface UpdateParser {
    /**
     * True when the parser answers through parseAsync instead of parse.
     */
    boolean supportsCache();

    UpdateEntity parse(String json) throws Exception;

    void parseAsync(String json, UpdateResultCallback callback) throws Exception;
}
