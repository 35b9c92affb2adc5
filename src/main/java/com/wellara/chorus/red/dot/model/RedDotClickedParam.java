/*
 * Holds the request parameters for the APP_ENTRY_CLICKED URL key, built by InkeDefaultURLBuilder,
 * sending a version number and an entry identifier as public fields.
 */
package com.wellara.chorus.red.dot.model;

import com.wellara.chorus.http.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@UrlBuilder.RequestInfo(urlKey = "APP_ENTRY_CLICKED", builder = InkeDefaultURLBuilder.class)
public class RedDotClickedParam extends ParamEntity {
    // 版本号
    public int pt_ver;

    // 红点入口, 用于标识哪个入口
    public String entry;
}
