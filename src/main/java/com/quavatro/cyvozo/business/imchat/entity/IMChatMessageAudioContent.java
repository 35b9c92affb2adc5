/*
 * Voice message payload carrying duration, localurl and url, read through
 * IMChatContent.getAudio_content.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class IMChatMessageAudioContent implements ProguardKeep{
    public int duration;
    public String localurl;
    public String url;
}
