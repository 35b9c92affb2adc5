/*
 * Holds the receivers and a send type for a club gift send; toString prints both.
 */
package com.cyvozo.gift.giftwall.delegate.model.req;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;

public class ClubSendGiftParams implements ProguardKeep {

    /**
     * Starts as an empty list, so toString does not hit null unless a caller replaces the field.
     */
    public ArrayList<ClubSendGiftUserParams> rcv_info = new ArrayList<ClubSendGiftUserParams>();
    public int sg_type = 0;

    @Override
    public String toString() {
        return "ClubSendGiftParams{" +
                "rcv_info=" + rcv_info.toString() +
                ", sg_type=" + sg_type +
                '}';
    }
}
