/*
 * Gift entry with public id, name, num, a local flag, an int resId and an image string.
 */
package com.quavatro.cyvozo.user.gift.model.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class UserGiftBean implements ProguardKeep {
    public int id;
    public String name;
    public int num;
    public boolean local;
    public int resId;
    public String image;

}
