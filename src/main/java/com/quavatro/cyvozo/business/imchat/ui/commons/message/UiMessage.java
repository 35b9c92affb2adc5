package com.quavatro.cyvozo.business.imchat.ui.commons.message;

import java.util.Date;
import java.util.List;

/**
 * A message as the chat list shows it.
 */
public interface UiMessage {

    /** Row id of the stored message. */
    Long getLocalIdId();

    String getMsgUiId();

    String getMsgUiText();

    String getMsgUiTips();

    List<String> getMsgUiTipsHighlight();

    String getMsgUiErrorMsg();

    Date getMsgUiCreatedAt();

    UiUser getMsgUiUser();

    long getMsgUiSeqId();

    int getMsgUiStatus();

    int getMsgQuickReplyType();

    boolean getMsgQuickReplyEnd();

    String getSenderUid();

    String getReceiverUid();

    /** Same message with the same shown content, so its view need not be bound again. */
    boolean isEquals(UiMessage other);
}
