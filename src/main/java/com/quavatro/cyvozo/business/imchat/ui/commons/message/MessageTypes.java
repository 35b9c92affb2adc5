package com.quavatro.cyvozo.business.imchat.ui.commons.message;

import com.quavatro.cyvozo.business.groupchat.utils.HighLight;

import java.util.List;

/**
 * A message with content other than plain text; each nested type is one kind of content, read as
 * the JSON or text it carries.
 */
public interface MessageTypes extends ChatMessage2 {

    interface ImageMessage extends ChatMessage2 {
        String getImageContent();
    }

    interface VoiceMessage extends ChatMessage2 {
        String getVoiceContent();

        int getVoiceUnRead();
    }

    interface GiftMessage extends ChatMessage2 {
        String getGiftContent();
    }

    interface GiftRemindMessage extends ChatMessage2 {
        String getGiftRemindContent();
    }

    interface CardMessage extends ChatMessage2 {
        String getCardContent();
    }

    interface BusinessCardMessage extends ChatMessage2 {
        String getBusinessCardContent();

        String getBusinessCardTips();
    }

    interface TipMessage extends ChatMessage2 {
        String getTipContent();

        List<HighLight> getTipHighlights();
    }

    interface LinkMessage extends ChatMessage2 {
        String getLinkContent();
    }

    interface RichTextMessage extends ChatMessage2 {
        String getRichTextContent();

        List<HighLight> getHighlights();
    }

    interface GroupCardMessage extends ChatMessage2 {
        int getGroupId();

        String getGroupCover();

        String getGroupName();
    }
}
