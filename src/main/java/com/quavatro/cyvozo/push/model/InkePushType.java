/*
 * Maps each push channel to a vendor name string and resolves such a string back to a channel,
 * with JPUSH as the fallback.
 */
package com.quavatro.cyvozo.push.model;

import android.text.TextUtils;

import java.io.Serializable;

public enum InkePushType implements Serializable {

    MIPUSH("MI"),
    HMSPUSH("HUAWEI"),
    MEIZUPUSH("MEIZU"),
    OPPOPUSH("OPPO"),
    VIVOPUSH("VIVO"),
    JPUSH("JPUSH");



    private String name;

    InkePushType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Matches case-sensitively on the name string, not the constant name: getType("HUAWEI") gives
     * HMSPUSH, while getType("HMSPUSH"), null or any unknown name gives JPUSH.
     */
    public static InkePushType getType(String name) {

        if (TextUtils.isEmpty(name)) {
            return JPUSH;
        }
        InkePushType[] inkePushTypes = values();

        for (InkePushType type : inkePushTypes) {

            if (type.getName().equals(name)) {
                return type;
            }
        }

        return JPUSH;

    }
}
