/*
 * Request parameters for the city search call; the annotation gives its url key and URL builder
 * class, and keyword carries the query text.
 */
package com.quavatro.cyvozo.business.user.search.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@UrlBuilder.RequestInfo(urlKey = "App_HOST/api/live/citysearch", builder = InkeDefaultURLBuilder.class)
public class ReqLiveCitySearchParam extends ParamEntity {

    public String keyword;
}
