/*
 * Mutable message record whose identity rests on messageId alone: equals and hashCode both read
 * just that field, so instances with different text, peers or state still match in sets and maps.
 * toString prints most fields but leaves out statusFlags and extraFlag.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.business.imchat.entity.body.MessageBody;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class MessageInfo {
    public int id;
    public long createtime;
    public long messageId;
    public int peerId;
    public int peerType;
    public int messageType;
    public int isSend;
    public int sendState;
    public boolean isFirst = false;
    public int statusFlags;
    /**
     * Starts as an empty UserModel, so reading it right after construction gives an object rather
     * than null.
     */
    public UserModel receiveUserInfo = new UserModel();
    public int extraFlag = 0;

    public MessageInfo() {
        super();
    }

    public String message;
    public MessageBody messageBody;

    @Override
    public String toString() {
        return "MessageInfo [" +
                "id=" + id + ", " +
                "createtime=" + createtime + ", " +
                "messageId=" + messageId + ", " +
                "peerId=" + peerId + ", " +
                "peerType=" + peerType + ", " +
                "messageType=" + messageType + ", " +
                "sendState=" + sendState + ", " +
                "isSend=" + isSend + ", " +
                "isFirst=" + isFirst + ", " +
                "receiveUserInfo=" + receiveUserInfo + ", " +
                "message=" + message +  ", _messageBody="
                + messageBody + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Subclass instances pass this check too, so one can equal a plain MessageInfo with the
        // same messageId.
        if (!(o instanceof MessageInfo)) {
            return false;
        }
        MessageInfo other = (MessageInfo) o;
        if (messageId != other.messageId) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its halves; e.g. messageId 0x100000001 gives 1
        // ^ 1 = 0.
        return (int) (messageId ^ (messageId >>> 32));
    }
}
