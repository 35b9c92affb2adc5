/*
 * Wraps one public-screen message in a public field that callers may replace after construction.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import com.quavatro.cyvozo.business.room.entity.PublicMessage;

/**
 * 公屏消息包装类
 */

public class PublicMessageWrapper {
    public PublicMessage message;

    public PublicMessageWrapper(PublicMessage message) {
        this.message = message;
    }


}
