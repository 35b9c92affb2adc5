/*
 * Request parameters for the theme search call, with the url key and URL builder set by the
 * annotation, carrying keyword, interest and location strings.
 */
package com.quavatro.cyvozo.business.user.search.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@UrlBuilder.RequestInfo(urlKey = "App_HOST/api/live/themesearch", builder = InkeDefaultURLBuilder.class)
public class ReqThemeSearchParam extends ParamEntity {
    /**
     * Starts at 1.0 unless a caller sets another value.
     */
    public float crv = 1.0f;
    public String interest;
    public String keyword;
    public String latitude;
    public String longitude;
}
