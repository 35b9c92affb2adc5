/*
 * Pairs a public-screen message with a pinned flag; both fields are public and can be changed
 * after construction.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import com.quavatro.cyvozo.business.room.entity.PublicMessage;

/**
 * 公屏消息的增加类，附带一个布尔标记
 */

public class PublicMessageFlagged {
    public PublicMessage message;
    public boolean pinned = false;

    public PublicMessageFlagged(PublicMessage message, boolean pinned){
        this.message = message;
        this.pinned = pinned;
    }
}
