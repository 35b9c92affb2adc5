package com.cyvozo.gift.util;

import com.quavatro.cyvozo.mechanism.http.build.InkeUrlNoAstBuilder;
import com.quavatro.cyvozo.network.builder.annotation.ApiEndpoint;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@ApiEndpoint(builder = InkeUrlNoAstBuilder.class)
public class BaiChuanDataReqParam extends ParamEntity {
}
