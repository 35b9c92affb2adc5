/*
 * Pairs a rich-text content string with a list of HighLight entries, as bare public fields.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.groupchat.utils.HighLight;

import java.util.List;

public class IMChatMessageRichText implements ProguardKeep {
    public String content;
    public List<HighLight> highlight;
}
