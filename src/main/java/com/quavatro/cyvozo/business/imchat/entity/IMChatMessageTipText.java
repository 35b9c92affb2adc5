/*
 * Tip text data: a content string with an ArrayList of HighLight entries, and no methods.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.groupchat.utils.HighLight;

import java.util.ArrayList;

public class IMChatMessageTipText implements ProguardKeep {
    public String content;
    public ArrayList<HighLight> highlight;
}
