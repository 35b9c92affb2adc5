/*
 * Tells SpineGiftContainer to show the sender banner when start is true or to hide it otherwise; a
 * hint model marked SHOW_HINT shows the hint instead.
 */
package com.cyvozo.gift.spine;

import com.cyvozo.gift.spine.model.SpineHintModel;

public class BigGiftSenderNameEvent {
    public String senderName;
    public String senderUrl;
    public boolean start;
    public SpineHintModel hintModel;

    /**
     * conisId becomes text, so 0 gives "0" and 42 gives "42"; senderUrl is never null or empty
     * after construction.
     */
    public BigGiftSenderNameEvent(String senderName, boolean eneded, int conisId) {
        this.senderName = senderName;
        this.start = eneded;
        if (conisId == 0) {
            senderUrl = "0";
        } else {
            senderUrl = Integer.toString(conisId);
        }
    }

    public BigGiftSenderNameEvent withHintModel(SpineHintModel hintModel) {
        this.hintModel = hintModel;
        return this;
    }

}
