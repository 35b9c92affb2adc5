/*
 * Data for a text message: content, an optional URL, highlight strings, and quick-reply settings
 * that default to type 0 and not-last.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;

public class IMChatMessageTextContent implements ProguardKeep {
    public ArrayList<String> highlight;
    public String url;
    public String content;
    public int quick_reply_type=0;//快捷回复类型
    public boolean is_quick_reply_last=false;//是否是快捷回复的最后一条消息
}
