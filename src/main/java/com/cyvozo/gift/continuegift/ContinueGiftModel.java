/*
 * Serializable record of one queued combo step: the gift, its resource and the count seq; style
 * defaults to 1, and toString leaves out the resource and style.
 */
package com.cyvozo.gift.continuegift;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.resource.GiftResourceModel;

import java.io.Serializable;

public class ContinueGiftModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public GiftResourceModel giftResourceModel;
    public int style = 1;
    public int seq;
    public GiftModel giftModel;


    @Override
    public String toString() {
        return "ContinueGiftModel [giftModel=" + giftModel + ", seq=" + seq + "]";
    }

}
