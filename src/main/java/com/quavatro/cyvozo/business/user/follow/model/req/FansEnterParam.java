/*
 * Request parameters for the rights_infos endpoint named in its annotation. Its only field is
 * liver_uid, which is sent with the request.
 */
package com.quavatro.cyvozo.business.user.follow.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@UrlBuilder.RequestInfo(url = "App_HOST/api/liver_growth/rights_infos", builder = InkeDefaultURLBuilder.class)
public class FansEnterParam extends ParamEntity {
    public int liver_uid;
}
