/*
 * Request parameters for the live infos endpoint, where the caller sets both id and multiaddr as
 * strings, with no default for multiaddr.
 */
package com.quavatro.cyvozo.business.room.model.live.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@UrlBuilder.RequestInfo(url = "App_HOST/api/live/infos", builder = InkeDefaultURLBuilder.class)
public class ReqLiveInfoParam extends ParamEntity {
    public String id;
    public String multiaddr;
}
