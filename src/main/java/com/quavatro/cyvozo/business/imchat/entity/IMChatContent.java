/*
 * Message payload with one nullable field per content kind, read through getters that never return
 * null. When a field is unset, its getter falls back to a shared, empty static instance of that
 * type. isEmpty checks the fields directly, so it sees the nulls that the getters hide.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.Collections;
import java.util.List;

public class IMChatContent implements ProguardKeep {
    /**
     * These defaults are static and have public mutable fields, so one instance is shared by every
     * IMChatContent; a write to a returned default shows up for every later caller that gets it.
     */
    private static IMChatMessageBusinessCardContent CARD_NOTHING = new IMChatMessageBusinessCardContent();
    private static IMChatMessageAudioContent AUDIO_NOTHING = new IMChatMessageAudioContent();
    private static IMChatMessageImageContent IMAGE_NOTHING = new IMChatMessageImageContent();
    private static IMChatMessageTextContent TEXT_NOTHING = new IMChatMessageTextContent();
    private static IMChatMessageGiftContent GIFT_NOTHING = new IMChatMessageGiftContent();
    private static IMChatMessageGiftRemindContent GIFT_REMIND_NOTHING = new IMChatMessageGiftRemindContent();
    private static IMChatMessageCardContent CARD_CONTENT = new IMChatMessageCardContent();
    private static IMChatMessageRichText RICH_TEXT_NOTHING = new IMChatMessageRichText();
    private static IMChatMessageTipText TIP_TEXT_NOTHING = new IMChatMessageTipText();
    private static IMChatMessageGroupInvite GROUP_INVITE_NOTHING = new IMChatMessageGroupInvite();
    public IMChatMessageBusinessCardContent business_card_content;
    public IMChatMessageAudioContent audio_content;
    public IMChatMessageImageContent image_content;
    public IMChatMessageTextContent text_content;
    public IMChatMessageGiftContent gift_content;
    public IMChatMessageCardContent card_content;
    public IMChatMessageGiftRemindContent giftRemind_content;
    public IMChatMessageGroupInvite group_content;
    /**
     * highlight_content is exposed through getRichTextContent and tips_content through
     * getTipTextContent, so these getter names do not match their fields.
     */
    public IMChatMessageRichText highlight_content;
    public IMChatMessageTipText tips_content;
    /**
     * Starts as the immutable empty list rather than null, and stays that way when parsed JSON
     * omits the key; adding to it in place throws UnsupportedOperationException.
     */
    public List<String> highlight = Collections.emptyList();
    public String tips;


    /**
     * Returns the parsed card or the shared CARD_NOTHING, so callers can read fields without a
     * null check; the other getters below follow the same pattern.
     */
    public IMChatMessageBusinessCardContent getBusiness_card_content() {
        if (business_card_content != null) {
            return business_card_content;
        }
        return CARD_NOTHING;
    }

    public IMChatMessageAudioContent getAudio_content() {
        if (audio_content != null) {
            return audio_content;
        }
        return AUDIO_NOTHING;
    }

    public IMChatMessageImageContent getImage_content() {
        if (image_content != null) {
            return image_content;
        }
        return IMAGE_NOTHING;
    }

    public IMChatMessageTextContent getText_content() {
        if (text_content != null) {
            return text_content;
        }
        return TEXT_NOTHING;
    }

    public IMChatMessageGiftContent getGift_content() {
        if (gift_content != null) {
            return gift_content;
        }
        return GIFT_NOTHING;
    }

    public IMChatMessageCardContent getCard_content() {
        if (card_content != null) {
            return card_content;
        }
        return CARD_CONTENT;
    }

    public IMChatMessageGiftRemindContent getGiftRemind_content() {
        if (giftRemind_content != null) {
            return giftRemind_content;
        }
        return GIFT_REMIND_NOTHING;
    }

    public IMChatMessageRichText getRichTextContent() {
        if (highlight_content != null) {
            return highlight_content;
        }
        return RICH_TEXT_NOTHING;
    }

    public IMChatMessageTipText getTipTextContent() {
        if (tips_content != null) {
            return tips_content;
        }
        return TIP_TEXT_NOTHING;
    }

    public IMChatMessageGroupInvite getGroupInviteContent() {
        if (group_content != null) {
            return group_content;
        }
        return GROUP_INVITE_NOTHING;
    }


    /**
     * Reads the fields rather than the getters, because the getters never return null and would
     * make every content look non-empty.
     */
    public boolean isEmpty() {
        if (business_card_content == null
                && audio_content == null
                && image_content == null
                && text_content == null
                && gift_content == null
                && card_content == null
                && giftRemind_content == null
                && highlight_content == null
                ) {
            return true;
        }
        return false;
    }

}
