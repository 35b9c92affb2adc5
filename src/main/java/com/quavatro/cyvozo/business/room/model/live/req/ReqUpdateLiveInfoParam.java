/*
 * Request parameters for the live update API, bound by the annotation to its path and builder. The
 * fields hold a room's editable attributes, such as name, background id, announcement, types, game
 * details and tag, plus an integer list that marks which of them apply.
 */
package com.quavatro.cyvozo.business.room.model.live.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.util.List;

@UrlBuilder.RequestInfo(url = "App_HOST/api/live/update", builder = InkeDefaultURLBuilder.class)
public class ReqUpdateLiveInfoParam extends ParamEntity {

    public int bg_id;
    public String id;
    public String name;

    public int info_type;

    public String announcement;// 公告字段

    public String live_type;

    public String live_game_info;// 游戏明细

    public String sub_live_type;

    public String room_tag;// 关键字标签

    public int live_new_type;
    public List<Integer> update_arr;//需要更新的字段，在update_arr中填写

}
