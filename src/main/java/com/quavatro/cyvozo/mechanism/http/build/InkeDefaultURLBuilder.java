package com.quavatro.cyvozo.mechanism.http.build;

/**
 * The builder most app requests name: {@link InkeURLBuilder} (cache key, config urls, two retries) with
 * request type 0.
 */
public class InkeDefaultURLBuilder extends InkeURLBuilder {

    @Override
    public byte getReqType() {
        return 0;
    }
}
