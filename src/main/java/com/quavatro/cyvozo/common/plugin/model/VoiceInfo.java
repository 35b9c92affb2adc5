package com.quavatro.cyvozo.common.plugin.model;

import java.io.Serializable;

/**
 * The voice introduction of a user's skill card: its audio link, length in seconds and review status
 * (2 = approved). Fields stay null when the server omits them.
 */
public class VoiceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public Integer status;
    public String link;
    public Integer duration;
}
