/*
 * Immutable chat participant that implements UiUser: the constructor fills every field once and
 * the getters hand the values back unchanged. The online flag goes beyond the interface, and
 * toString prints only id, name, avatar and online, so the three frame fields never appear in log
 * output.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.imchat.ui.commons.message.UiUser;

public class ChatUser implements ProguardKeep, UiUser {
    private String id;
    private String name;
    private String avatar;
    private String avatarFrame;
    private String avatarFrameDy;
    private String avatarFrameDiy;
    private boolean online;

    /**
     * Parameter names differ from the fields: lookId becomes id, nick becomes name and portrait
     * becomes avatar. No value is checked, so nulls pass straight through to the getters.
     */
    public ChatUser(String lookId, String nick, String portrait, String avatarFrame, String avatarFrameDy, String avatarFrameDiy, boolean online) {
        this.id = lookId;
        this.name = nick;
        this.avatar = portrait;

        this.avatarFrame = avatarFrame;
        this.avatarFrameDy = avatarFrameDy;
        this.avatarFrameDiy = avatarFrameDiy;
        this.online = online;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getAvatarFrame() {
        return avatarFrame;
    }

    @Override
    public String getAvatarFrameDy() {
        return avatarFrameDy;
    }

    @Override
    public String getAvatarFrameDiy() {
        return avatarFrameDiy;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public String toString() {
        return "ChatUser{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", online=" + online +
                '}';
    }
}
