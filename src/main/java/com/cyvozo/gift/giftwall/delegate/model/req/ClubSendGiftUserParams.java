/*
 * One receiver entry in a club gift send, pairing a user id with a position, with a readable
 * toString.
 */
package com.cyvozo.gift.giftwall.delegate.model.req;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class ClubSendGiftUserParams implements ProguardKeep {

    public long uid;
    public int pos;

    public ClubSendGiftUserParams(long uid, int pos) {
        this.uid = uid;
        this.pos = pos;
    }

    @Override
    public String toString() {
        return "ClubSendGiftUserParams{" +
                "uid=" + uid +
                ", pos=" + pos +
                '}';
    }
}
