/*
 * Gson model that reads the "content" list into contents and the "jump" list into actions.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

public class ActionModel implements ProguardKeep {
    @SerializedName("content")
    public List<String> contents;
    @SerializedName("jump")
    public List<String> actions;//跳转路由
}
