/*
 * Card payload of image, title, text and link fields; IMChatContent.getCard_content falls back to
 * a shared empty instance when none is set.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class IMChatMessageCardContent implements ProguardKeep{

    public String image_url;
    public String title;
    public String title_color;
    public String text;
    public String text_color;
    public String url;
    public int image_width;
    public int image_height;
}
