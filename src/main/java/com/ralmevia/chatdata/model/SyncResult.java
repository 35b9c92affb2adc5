package com.ralmevia.chatdata.model;

import com.ralmevia.chatdata.entity.ChatMessage;

import java.util.List;

/**
 * Result of the local step of loading older messages. flag true: nothing older is stored, so the
 * loader fetches from the server before msgid; false: messages holds the stored older ones.
 */
public class SyncResult {
    public boolean flag;
    public long msgid;
    public long seqId;
    public long versionId;
    public long nextVersionId;
    public List<ChatMessage> messages;
}
