/*
 * Holds the home page response: refresh intervals, recommended lives, followed hosts and a list of
 * reasons for deletion. It also has defaults for the recommendation title and for the lower and
 * upper limits on recommended rooms. The copy constructor carries only those recommendation
 * settings from an older result into a new one.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.business.room.entity.FollowUserInfo;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;
import java.util.List;

public class HomePageResultModel extends BaseModel {

    public int expire_time; /* 刷新服务器时间 */

    public int live_expire_time; /* 刷新直播间时间 */

    public ArrayList<LiveModel> lives; /* 推荐的直播 */

    public String recommend_title = "关注的人的直播不够，你可能喜欢"; /* 推荐标题 */

    public int down_limt = 4;   /* 推荐位 直播间下限个数 */

    public int up_limit = 20;   /* 推荐位 直播间上限个数 */

    public int is_new = 0;

    public ArrayList<FollowUserInfo> data;   /* 已关注的主播 */


    public List<String> del_reason_list ;      //删除理由列表

    public HomePageResultModel(){}

    // 从旧的转换到新的， 主要拷贝推荐机制相关信息
    public HomePageResultModel(HomePageResultModel old){
        if ( old == null ){
            return ;
        }
        recommend_title = old.recommend_title;
        down_limt = old.down_limt;
        up_limit = old.up_limit;
        del_reason_list = old.del_reason_list ;
    }

    /**
     * Logs only the two expire times and lives.
     */
    @Override
    public String toString() {
        return "HomePageResultModel" + "{" +
                "expire_time=" + expire_time +
                ", live_expire_time=" + live_expire_time +
                ", lives=" + lives +
                '}';
    }
}
