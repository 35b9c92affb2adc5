/*
 * Request fields for the user search call; the annotation binds the request path and URL builder,
 * and SearchApi.searchUsers fills keyword, start and count.
 */
package com.quavatro.cyvozo.business.user.search.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 搜索用户
 */
@UrlBuilder.RequestInfo(path = "App_HOST/api/user/search", builder = InkeDefaultURLBuilder.class)
public class ReqUserSearchParam extends ParamEntity {

    /**
     * Paging offset, set as a decimal string by SearchApi.
     */
    public String start;

    public String count;

    public float apiv = 2.0f;

    /**
     * 搜索的关键词
     */
    public String keyword;

}
