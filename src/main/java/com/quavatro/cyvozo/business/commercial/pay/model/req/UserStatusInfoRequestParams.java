/*
 * Request description for statistic info on App_HOST. It declares no fields and gives only the
 * endpoint through its annotation.
 */
package com.quavatro.cyvozo.business.commercial.pay.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@UrlBuilder.RequestInfo(url = "App_HOST/api/statistic/info", builder = InkeDefaultURLBuilder.class)
public class UserStatusInfoRequestParams extends ParamEntity {
}
