/*
 * Message body carrying audio content plus an int read field.
 */
package com.quavatro.cyvozo.business.imchat.entity.body;

public class AudioMessageBody extends MessageBody {
    public AudioContent content;
    public int read;
}
