/*
 * Serializable base for message bodies, holding an id and a type string.
 */
package com.quavatro.cyvozo.business.imchat.entity.body;

import java.io.Serializable;

public abstract class MessageBody implements Serializable {
    public long id;
    public String type; //消息类型
}
