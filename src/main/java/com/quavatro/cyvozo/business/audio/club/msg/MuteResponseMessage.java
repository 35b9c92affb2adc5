/*
 * Serializable reply that pairs a user id with a mute value.
 */
package com.quavatro.cyvozo.business.audio.club.msg;

import java.io.Serializable;

public class MuteResponseMessage implements Serializable {

    public int userid;

    public int mute;
}
