/*
 * A parameter type with no fields and no URL of its own; its annotation only chooses
 * InkeUrlNoAstBuilder to build requests.
 */
package com.cyvozo.gift.util;

import com.quavatro.cyvozo.mechanism.http.build.InkeUrlNoAstBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@UrlBuilder.RequestInfo(builder = InkeUrlNoAstBuilder.class)
public class BaiChuanDataReqParam extends ParamEntity {
}
