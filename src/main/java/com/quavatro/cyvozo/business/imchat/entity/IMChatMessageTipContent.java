/*
 * Data holder for a tip message and the strings in it to highlight.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;

public class IMChatMessageTipContent implements ProguardKeep {
    public String tips;
    public ArrayList<String> highlight;
}
