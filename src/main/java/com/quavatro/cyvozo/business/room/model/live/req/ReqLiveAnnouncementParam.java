/*
 * Request parameters for the room announcement API, bound by the annotation to its path and
 * builder; the fields give the creator, room id and live types.
 */
package com.quavatro.cyvozo.business.room.model.live.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@UrlBuilder.RequestInfo(url = "App_HOST/api/live/room/announcement", builder = InkeDefaultURLBuilder.class)
public class ReqLiveAnnouncementParam extends ParamEntity {

    public int creator_uid;
    public String id;
    public String live_type;
    public String sub_live_type;
}
