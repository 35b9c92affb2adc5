/*
 * Public chat message in the room, either read as a versioned entity or built locally through the
 * constructor from type, content, sender and a self-send flag.
 */
package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.ktv.entity.BaseVersionEntity;
import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * @desc 直播间的公聊
 */

public class PublicChatEntity extends BaseVersionEntity implements ProguardKeep {
    public UserModel from;
    public String tp;
    /**
     * 本地构造时候会用到
     */
    public String c;
    /**
     * Stored as an int, not a boolean, so callers compare it against numbers.
     */
    public int isSelfSend; //用于标识公聊是不是自己发的
    public int action;//popmsg的行为
    public Img img;
    public String sn_id;

    /**
     * Leaves action, img and sn_id unset and ver at its default.
     */
    public PublicChatEntity(String tp, String c, UserModel from, int isSelfSend) {
        this.tp = tp;
        this.c = c;
        this.from = from;
        this.isSelfSend = isSelfSend;
    }

    /**
     * Image attached to a message, with its url and a string position.
     */
    public static class Img implements ProguardKeep {
        public String url;
        public String position;
    }
}
