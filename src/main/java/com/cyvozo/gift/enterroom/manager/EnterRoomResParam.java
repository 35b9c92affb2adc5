/*
 * Request parameter type with no fields of its own; its annotation ties it to the common resource
 * path under App_HOST and the default URL builder.
 */
package com.cyvozo.gift.enterroom.manager;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@UrlBuilder.RequestInfo(urlKey = "App_HOST/api/resource/common", builder = InkeDefaultURLBuilder.class)
public class EnterRoomResParam extends ParamEntity {
}
