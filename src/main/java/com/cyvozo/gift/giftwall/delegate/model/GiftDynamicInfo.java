package com.cyvozo.gift.giftwall.delegate.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The "upgrade_gift" part of a send-gift answer (SendGiftModel); no caller reads its fields.
 */
public class GiftDynamicInfo extends BaseModel {
    private static final long serialVersionUID = 1L;
}
