/*
 * Mutable holder for one public room message. It carries sender and receiver users, gift and
 * effect resource ids, display text with emoji, highlight and action data, and optional room
 * payloads such as notices, tags, backgrounds, tips, rewards and share info. All fields are public
 * and are filled in by callers after construction.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.cyvozo.gift.resource.WorthyGiftPubMessageModel;
import com.cyvozo.gift.spine.model.SpineHintModel;
import com.quavatro.cyvozo.business.game.bubble.entity.RewardPubMessageModel;
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;
import com.quavatro.cyvozo.common.plugin.model.RoomTag;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.render.EmojiEntity;

import java.util.List;

public class PublicMessage{
    public boolean isInGroup;

    public long open_time;
    public int groupId;

    public int vehicleResId;//座驾ID
    public int commonResId;
    public int svgaCommonResId;

    public int num;

    public int gift_id;
    public String packetId;
    public String msgFrom;//消息来自
    public String portrait;
    public int slt;
    public int iu;
    public String ec;
    public int eid;

    public int count;
    public String showId;//显示ID
    public String sub_tp;

    public int type = 0;

    public String emoji;

    public String content = "";

    public UserModel fromUser;
    public UserModel toUser;

    public String liveId;

    public int giftId;

    /**
     * gifts, gift and giftId sit beside gift_id; each is assigned on its own, and none is derived
     * from another here.
     */
    public List<ServerGiftModel> gifts;
    public ServerGiftModel gift;

    public SpineHintModel mSpineHintModel;
    public WorthyGiftPubMessageModel worthyGift;

    public FollowHintModel followHintModel;//关注提示文案

    public boolean isLocalMessage = false;
    public int model_type;
    public int uid;
    public int toUserId;

    public HeartColor heartColor;

    /**
     * Only liveId is set here; every other field keeps its Java default or the initializer shown,
     * such as type 0, empty content, show_chat 1 and isSvgaResource true.
     */
    public PublicMessage(String liveId) {
        this.liveId = liveId;
    }

    public EmojiEntity emojiEntity;

    public ActionModel action;
    public HighLightModel highLight;//包含高亮颜色

    public boolean isSvgaResource = true;
    public  List<UserModel> onlineUsers;
    public  String title;
    public  int sys;

    public RoomLiveNotice roomLiveNotice;

    public boolean fs = false;
    public RoomTag roomTag;
    public RoomBgInfo roomBgInfo;//房间背景
    public RoomPubTipsMsg roomPubTipsMsg;
    public RewardPubMessageModel reward;

    public int mMsgFromShareCount;
    public RoomChatShareModel roomChatShareModel;

    public String adr;
    public String[] blk;
    public int show_chat = 1;

    public int time;
    public int res_id;
    public int rcv;
}
