/*
 * Plain data holder for an image message: a remote and a local URL plus width and height, with no
 * logic.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class IMChatMessageImageContent implements ProguardKeep {

    public String url;//图片的URL
    public String localUrl;
    public int width;
    public int height;//图片的高
}
