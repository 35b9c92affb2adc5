package com.quavatro.cyvozo.business.commercial.pay.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.NetworkBuilders;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * Request to the statistic info endpoint; it carries no fields of its own.
 */
@NetworkBuilders.ApiEndpoint(url = "App_HOST/api/statistic/info", urlBuilder = InkeDefaultURLBuilder.class)
public class UserStatusInfoRequestParams extends ParamEntity {
}
