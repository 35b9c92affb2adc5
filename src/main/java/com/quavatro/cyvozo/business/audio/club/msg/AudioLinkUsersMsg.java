/*
 * Message payload listing link users and seats, with a type string, a version number and an int
 * array blk.
 */
package com.quavatro.cyvozo.business.audio.club.msg;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;

import java.util.List;

/**
 * 连麦用户消息
 */
public class AudioLinkUsersMsg implements ProguardKeep{

    public List<AudioLinkInfo> link_users;
	
    public List<LinkSeatModel> seat;
    public String tp;
    public long version;

    public int[] blk;
}
