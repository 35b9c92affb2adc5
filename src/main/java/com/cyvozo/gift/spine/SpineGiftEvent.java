/*
 * Describes one gift animation posted to SpineGiftContainer. The text fields and gestureId come
 * from the constructor. Resource type, resource id, and receiver and sender ids go into inherited
 * IntFieldsBuilder slots, and every setter returns this for chaining.
 */
package com.cyvozo.gift.spine;

import com.cyvozo.gift.spine.model.IntFieldsBuilder;

public class SpineGiftEvent extends IntFieldsBuilder {

    public String what;
    public String filePath;
    public String senderUrl;
    public String receiverUrl;
    public int gestureId;
    public int extraId;
    public int receiverId;
    public int marquee;

    /**
     * is_lattice becomes filePath and conisId becomes senderUrl.
     */
    public SpineGiftEvent(String what, String is_lattice, String conisId, String receiverUrl, int gestureId) {
        this.what = what;
        this.filePath = is_lattice;
        this.senderUrl = conisId;
        this.receiverUrl = receiverUrl;
        this.gestureId = gestureId;
    }

    public SpineGiftEvent setMarquee(int marquee) {
        this.marquee = marquee;
        return this;
    }

    /**
     * The player that plays the resource: 7 video, 6 SVGA, anything else spine.
     */
    public SpineGiftEvent setResourceType(int type) {
        setPaddingY(type);
        return this;
    }

    public SpineGiftEvent setResourceId(int resId) {
        setHeight(resId);
        return this;
    }

    /**
     * Stored twice: in receiverId and in the inherited offsetX, which toString prints as
     * receiverId.
     */
    public SpineGiftEvent setReceiverId(int receiverId) {
        this.receiverId = receiverId;
        setOffsetX(receiverId);
        return this;
    }

    public SpineGiftEvent setSenderId(int senderId) {
        setOffsetY(senderId);
        return this;
    }

    /**
     * Overwrites the gestureId given to the constructor.
     */
    public SpineGiftEvent setGiftBarBox(int giftBarBox) {
        this.gestureId = giftBarBox;
        return this;
    }

    /**
     * Inherited slots are printed under setter meanings, height as resId and offsetY as senderId;
     * width and paddingX appear as giftId and spineGestureId, though no setter here sets them.
     */
    @Override
    public String toString() {
        return "SpineGiftEvent{" +
                "giftId=" + width +
                ", resId=" + height +
                ", receiverId=" + offsetX +
                ", senderId=" + offsetY +
                ", spineGestureId=" + paddingX +
                ", what='" + what + '\'' +
                ", filePath='" + filePath + '\'' +
                ", senderUrl='" + senderUrl + '\'' +
                ", receiverUrl='" + receiverUrl + '\'' +
                ", gestureId=" + gestureId +
                '}';
    }
}
