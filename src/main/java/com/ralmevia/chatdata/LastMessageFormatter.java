package com.ralmevia.chatdata;

import com.ralmevia.chatdata.entity.IChatMessage;

/**
 * Turns a message into the text kept as a contact's last_msg.
 */
public interface LastMessageFormatter {

    String serialize(IChatMessage message);

    default String format(IChatMessage message) {
        return serialize(message);
    }
}
