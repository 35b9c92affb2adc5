package com.cyvozo.gift.fullscreen;

import com.cyvozo.gift.spine.model.SpineHintModel;
import com.google.gson.JsonObject;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * One full-screen animation waiting in or playing from FullScreenGiftContainerPresenter: who sent
 * it to whom, which gift and resource, and the taskId of the presenter that queued it (0 until
 * playAnimation stamps it).
 */
public class FullScreenAnimationInfo {
    public long taskId;
    public int animType;
    public String roomId;
    public int roomCreatorUid;

    // 送礼人
    public UserModel sender;
    public int senderId;
    public String senderNick;
    public String senderPortrait;

    // 收礼人
    public UserModel receiver;
    public int receiverId;
    public String receiverNick;
    public String receiverPortrait;

    // 礼物
    public int giftId;
    public String giftName;
    public int resourceId;
    public String link;
    public String pic;
    public JsonObject extra;

    public String sendText;
    public int textStyle;
    public int openedBox;
    public int giftBarBox;
    public int marquee;
    public SpineHintModel hintModel;
}
