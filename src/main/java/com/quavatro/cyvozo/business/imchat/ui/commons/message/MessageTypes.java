/*
 * Declares the content kinds a chat message can carry beyond plain text, one nested interface per
 * kind, each adding the getters its row reads; most hand back one content string that holds the
 * content as JSON or text.
 */
package com.quavatro.cyvozo.business.imchat.ui.commons.message;

import com.quavatro.cyvozo.business.groupchat.utils.HighLight;

import java.util.List;

/**
 * A message with content other than plain text; each nested type is one kind of content, read as
 * the JSON or text it carries.
 */
public interface MessageTypes extends UiMessage {

    /**
     * Each nested kind extends UiMessage itself, not MessageTypes, so a message class can
     * implement one kind without taking on the others.
     */
    interface ImageMessage extends UiMessage {
        String getImageContent();
    }

    interface VoiceMessage extends UiMessage {
        String getVoiceContent();

        int getVoiceUnRead();
    }

    interface GiftMessage extends UiMessage {
        String getGiftContent();
    }

    interface GiftRemindMessage extends UiMessage {
        String getGiftRemindContent();
    }

    interface CardMessage extends UiMessage {
        String getCardContent();
    }

    interface BusinessCardMessage extends UiMessage {
        String getBusinessCardContent();

        String getBusinessCardTips();
    }

    interface TipMessage extends UiMessage {
        String getTipContent();

        List<HighLight> getTipHighlights();
    }

    interface LinkMessage extends UiMessage {
        String getLinkContent();
    }

    interface RichTextMessage extends UiMessage {
        String getRichTextContent();

        List<HighLight> getHighlights();
    }

    /**
     * Unlike the other kinds, the group card gives its fields one by one instead of a single
     * content string.
     */
    interface GroupCardMessage extends UiMessage {
        int getGroupId();

        String getGroupCover();

        String getGroupName();
    }
}
