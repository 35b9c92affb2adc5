/*
 * Gift-send payload: the msg key deserializes into a ServerGiftModel and upgrade_gift into a
 * GiftDynamicInfo. Either field stays null when its key is missing.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.google.gson.annotations.SerializedName;
import com.cyvozo.gift.giftwall.delegate.model.GiftDynamicInfo;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class SendGiftModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    @SerializedName("msg")
    public ServerGiftModel serverGiftModel;
    @SerializedName("upgrade_gift")
    public GiftDynamicInfo giftDynamicInfo;
}
