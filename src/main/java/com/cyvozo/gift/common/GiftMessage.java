package com.cyvozo.gift.common;

import com.cyvozo.gift.spine.model.SpineHintModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * A gift received in a room, as built from the room's public message (RoomMsgTimerManager) and
 * handed to the gift queues. The gift fields copy the server gift; the rest stay at their defaults
 * unless a caller sets them.
 */
public class GiftMessage {
    public int type;
    public String content;
    public UserModel fromUser;
    public UserModel toUser;
    public String ec;

    // 礼物
    public int id;
    public int resId;
    public int seq;
    public String name;
    public int gold;
    public int showState;
    public int bundle;
    public int bundleEffectId;
    public int channel;
    public int gestureSwitch;
    public int gestureResource;
    public SpineHintModel spineHintModel;
    public int noClrSc;
    public int fromType;

    // 全屏礼物
    public String roomId;
    public int comboCount;
    public int totalPrice;
    public String sendText;
    public int textStyle;
    public int openedBox;
    public int giftBarBox;
    public int marquee;
    public int exclusiveFlag;
    public int status;
}
