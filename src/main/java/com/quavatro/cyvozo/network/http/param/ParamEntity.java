package com.quavatro.cyvozo.network.http.param;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Base of request classes. Subclass fields (not static, not transient) are sent as parameters under their
 * names; requestUrl, when set, replaces the URL resolved from the class's RequestInfo.
 */
public class ParamEntity implements IParamEntity, ProguardKeep {
    public transient String requestUrl;
}
