/*
 * Request parameters for the emoji expression list: the annotation binds the class to the path
 * App_HOST/api/social/expression/list, which InkeDefaultURLBuilder builds, and uid and liveid are
 * the values sent with it.
 */
package com.quavatro.cyvozo.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@UrlBuilder.RequestInfo(path = "App_HOST/api/social/expression/list", builder = InkeDefaultURLBuilder.class)
public class ReqEmojiListModelParam extends ParamEntity {
    public int uid;
    public String liveid;
}
