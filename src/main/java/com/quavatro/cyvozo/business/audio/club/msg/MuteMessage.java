/*
 * Serializable mute notice with content text, a type, a mute value and an operator user id.
 */
package com.quavatro.cyvozo.business.audio.club.msg;

import java.io.Serializable;

public class MuteMessage implements Serializable {

    public String content;

    public String tp;

    public int mute;

    public int op_uid;

}
