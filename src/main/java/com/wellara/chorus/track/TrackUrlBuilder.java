/*
 * URL builder for track uploads: after parsing it only computes the cache key, takes its atom
 * params from the app-wide AtomParamsManager, and reports request type 4.
 */
package com.wellara.chorus.track;

import com.wellara.chorus.core.AppServices;
import com.wellara.chorus.http.InkeURLBuilder;

import java.util.Map;

/**
 * 埋点上传链接
 */
public class TrackUrlBuilder extends InkeURLBuilder {

    /**
     * Replaces the parent's post-parse step with parseCacheKey alone.
     */
    @Override
    public void parseAfter() {
        parseCacheKey();
    }

    @Override
    protected Map<String, String> getAtomParamsMap() {
        return AppServices.AtomParamsManager.getInstance().getAtomParams();
    }

    @Override
    public byte getReqType() {
        return 4;
    }
}
