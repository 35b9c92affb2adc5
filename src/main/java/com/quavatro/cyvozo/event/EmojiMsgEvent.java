/*
 * Wraps one EmojiEntity in a public field set by the constructor; the entity may be null.
 */
package com.quavatro.cyvozo.event;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.render.EmojiEntity;

public class EmojiMsgEvent implements ProguardKeep {
    public EmojiEntity entity;

    public EmojiMsgEvent(EmojiEntity entity) {
        this.entity = entity;
    }
}
