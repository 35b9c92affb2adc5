/*
 * Shapes URLs for track uploads: after parsing it computes the cache key, takes atom parameters
 * from the shared HttpConfig, and reports request type 4.
 */
package com.quavatro.cyvozo.mechanism.track;

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.mechanism.http.HttpConfig;

import java.util.Map;

public class TrackUrlBuilder extends InkeURLBuilder {
    @Override
    protected void parseAfter() {
        parseCacheKey();
    }

    @Override
    protected Map<String, String> getAtomParamsMap() {
        return HttpConfig.getInstance().getAtomParams();
    }

    @Override
    public byte getReqType() {
        return 4;
    }
}
