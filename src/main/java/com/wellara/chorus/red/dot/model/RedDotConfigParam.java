/*
 * Holds the request parameters for the APP_ENTRY_ATTRACTION URL key, built by
 * InkeDefaultURLBuilder, sending a version number and a sequence number as public fields.
 */
package com.wellara.chorus.red.dot.model;

import com.wellara.chorus.http.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@UrlBuilder.RequestInfo(urlKey = "APP_ENTRY_ATTRACTION", builder = InkeDefaultURLBuilder.class)
public class RedDotConfigParam extends ParamEntity {
    // 版本号
    public int pt_ver;

    // 序号
    public int seq;
}
