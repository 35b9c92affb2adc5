/*
 * Formats a chat message as JSON text through JsonUtils to meet the LastMessageFormatter contract.
 */
package com.ralmevia.chatdata;

import com.ralmevia.chatdata.util.JsonUtils;
import com.ralmevia.chatdata.entity.IChatMessage;

public class ChatMessageSerializer implements LastMessageFormatter {
    @Override
    public String serialize(IChatMessage message) {
        return JsonUtils.toJson(message);
    }
}
