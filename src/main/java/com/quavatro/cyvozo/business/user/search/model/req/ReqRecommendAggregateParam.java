/*
 * Request parameters for the live change call, whose annotation names its url key and URL builder;
 * it carries a channel id and a session id.
 */
package com.quavatro.cyvozo.business.user.search.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@UrlBuilder.RequestInfo(urlKey = "App_HOST/api/live/change", builder = InkeDefaultURLBuilder.class)
public class ReqRecommendAggregateParam extends ParamEntity {
    public String channel_id;
    public String session_id;
}
