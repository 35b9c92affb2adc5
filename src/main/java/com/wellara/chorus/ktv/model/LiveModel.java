/*
 * Describes one live room as a bag of parsed fields plus boolean checks on live_type,
 * sub_live_type and room_id. Equality and hashing switch between creator id and room_id depending
 * on isByFilterCreatorId, so sets or lists holding these models dedupe either by host or by room.
 * The isNull flag can only be set at construction through the one-argument constructor and lets
 * callers mark an instance as a null entry.
 */
package com.wellara.chorus.ktv.model;

import android.text.TextUtils;

import com.wellara.chorus.model.BaseModel;
import com.wellara.chorus.user.UserModel;

/**
 * 直播model
 */
public class LiveModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    public static final String NEWBIE_LIVE = "newbie";//帮帮麦
    public static final String CHANNEL_LIVE = "public";//公频
    public static final String AUDIO_LIVE = "audiolive";//语音直播
    public static final String NORNAL_LIVE = "normal_live";//视频直播
    public static final int AUDIO_ROOM_ID = 400;
    public static final String AUDIO_CLUB = "residentlive";//语音俱乐部

    /**
     * Starts as an empty string, while the other string fields start null.
     */
    public String distance = "";
    public String room_id;
    public String city;
    public String name;
    public String image;
    public String bg_image;
    public String stream_addr;
    public String publish_addr;
    public String share_addr;
    public String rec;
    public int pic;
    public int group;
    public int ptype;
    public String text;
    public int pub;
    public int multi;
    public int link;
    public int top;//手机直播首页的推荐卡 top=1
    public int status;
    public String live_type;//友频聊天类型：friendlive、语音直播：audiolive，其他为开频模式视频直播、
    public String sub_live_type;//友频聊天子类型：community -- 社团化、normal--普通互动、heartbeat--心动测试
    public int rotate;//为1的时候为横屏
    public int online_users;//观众数
    public String token;//登录token
    public String from;//标识直播来源

    public String create_time;
    public int record_seconds;//时间长
    public String record_url;
    public String friend_rand_id;
    public int pub_stat = 1;
    public String extend_type;
    public int optimal = 0;//gslb选优获取的用户所属地理位置信息 值0代表用户所在地区与推流地区为同省或同运营商，值为1代表跨省，值为2代表跨运营商
    public UserModel creator;//主播信息
    public String buz_url;//直播间底图第三方h5所需加载的url
    public String recommend_reason;//推荐理由
    public int position;//主播位置
    public String tab_key;//用于获取第三方的推荐流，当后台没配置这个字段的时候代表官方和第三方混合流，否者就是第三方的流

    public String logFrom;//自己定义的进入直播间的入口

    public int slot;// 蒙层为0, 非蒙层>0
    public String channel_tag;// 频道主播标识 null：普通主播 public:频道主播
    public int channel_id;//大于0证明在该频道

    public int tag_id = 0;

    public int landscape = 0;// 0:竖版, 1:横版

    public int nopic_line_color;

    public boolean isByFilterCreatorId = false;

    //club需求，需要播放前一个视频
    public boolean playPreLive;

    //是否是null
    public boolean isNull = false;

    /**
     * The no-argument constructor leaves isNull false, so this is the only constructor that sets
     * it.
     */
    public LiveModel(boolean isNull){
        this.isNull = isNull;
    }

    public LiveModel(){

    }

    /**
     * When isByFilterCreatorId is set on this object and creator is present with a positive id,
     * equality is by creator id. Otherwise it is by room_id. Only this side's flag picks the mode.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (this == o)
            return true;

        if (!(o instanceof LiveModel)) {
            return false;
        }

        // Example: two models whose creator id is 7 but whose room_ids are "1" and "2" are equal
        // when this side has the flag set, and unequal when it does not.
        if (isByFilterCreatorId && creator != null && creator.id > 0) {
            LiveModel otherObj = (LiveModel) o;

            // A positive id on this side alone is not enough; the other model must also carry a
            // creator with the same id.
            return otherObj.creator != null && creator.id == otherObj.creator.id;
        } else {
            LiveModel otherObj = (LiveModel) o;

            // TextUtils.equals treats two null room_ids as equal, so two models with no room_id
            // match in this branch.
            return TextUtils.equals(this.room_id, otherObj.room_id);
        }
    }

    @Override
    public int hashCode() {
        // Uses the same condition as equals, so models that are equal by creator id hash to that
        // id; otherwise the hash comes from room_id, or 0 when room_id is null.
        if (isByFilterCreatorId && creator != null && creator.id > 0) {
            return creator.id;
        }

        return room_id == null ? 0 : room_id.hashCode();
    }

    /**
     * True only when live_type is exactly "friendlive"; null or empty gives false.
     */
    public boolean isMultiLive(){
        if(TextUtils.isEmpty(this.live_type)){
            return false;
        }
        return TextUtils.equals("friendlive", this.live_type);
    }

    public boolean isWideScreen() {
        return rotate == 1;
    }

    public boolean isNewBie() {
        return TextUtils.equals(NEWBIE_LIVE, live_type);
    }


    public boolean isPublic() {
        return TextUtils.equals(CHANNEL_LIVE, live_type);
    }

    /**
     * Always returns false, whatever the fields hold.
     */
    public boolean isMultiWithNewUi() {
        return false;
    }

    /**
     * The empty check runs first, so room_id "600" counts only when live_type is non-empty; e.g.
     * room_id "600" with live_type null gives false, while live_type AUDIO_CLUB gives true for any
     * room_id.
     */
    public boolean isAudioClub() {
        if(TextUtils.isEmpty(this.live_type)){
            return false;
        }
        return "600".equals(this.room_id) || TextUtils.equals(LiveModel.AUDIO_CLUB, this.live_type);
    }

    public boolean isMakeFriendAudio() {
        // Needs live_type equal to AUDIO_LIVE and sub_live_type exactly "audiopal"; both
        // comparisons are case-sensitive, unlike the role checks in AudienceUserModel.
        return !TextUtils.isEmpty(this.live_type) && TextUtils.equals(LiveModel.AUDIO_LIVE, this.live_type) && !com.quavatro.cyvozo.base.utils.text.StringUtils.isEmpty(this.sub_live_type) && this.sub_live_type.equals("audiopal");
    }
}
