package com.ralmevia.chatdata.util;

import com.ralmevia.chatdata.entity.IChatContact;

import java.util.List;

/**
 * One line per contact for debug logs: peer id, last msg id, version id and unread count.
 */
public class ContactLogFormatter {

    public static String format(List<? extends IChatContact> contacts) {
        if (contacts == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder("[");
        for (IChatContact contact : contacts) {
            builder.append("\n  peer_id=").append(contact.getPeer_id())
                    .append(" last_msgid=").append(contact.getLast_msgid())
                    .append(" version_id=").append(contact.getVersion_id())
                    .append(" unread=").append(contact.getUnread_count());
        }
        return builder.append("]").toString();
    }
}
