package com.quavatro.cyvozo.business.imchat.ui.commons.message;

/**
 * The author of a message as the chat list shows it: id, name, avatar and its frames.
 */
public interface UiUser {

    String getId();

    String getName();

    String getAvatar();

    String getAvatarFrame();

    String getAvatarFrameDy();

    String getAvatarFrameDiy();
}
