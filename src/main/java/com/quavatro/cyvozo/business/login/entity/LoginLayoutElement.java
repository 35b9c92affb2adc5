package com.quavatro.cyvozo.business.login.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * One entry of the server's layout list (serviceinfo/layout): which page ("login") and the
 * layout number it should use (0..3).
 */
public class LoginLayoutElement implements ProguardKeep {
    private String type;
    private int layout;

    public String getType() {
        return type;
    }

    public int getLayout() {
        return layout;
    }
}
