package com.cyvozo.gift.enterroom;

/**
 * One icon of an entry row: the icon bitmap's key, the effect bitmap's key and how the effect is
 * drawn (0: the effect bitmap of effectKey, 1: the event's own effect bitmap).
 */
public class EffectItem {
    private final int iconKey;
    private final int effectKey;
    private final int type;

    public EffectItem(int iconKey, int effectKey, int type) {
        this.iconKey = iconKey;
        this.effectKey = effectKey;
        this.type = type;
    }

    public int getIconKey() {
        return iconKey;
    }

    public int getEffectKey() {
        return effectKey;
    }

    public int getType() {
        return type;
    }
}
