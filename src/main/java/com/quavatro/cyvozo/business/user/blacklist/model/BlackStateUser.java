package com.quavatro.cyvozo.business.user.blacklist.model;

import com.google.gson.annotations.SerializedName;

/**
 * The type Black state user.
 */
public class BlackStateUser {

    /**
     * The Stat.
     */
    @SerializedName("stat")
    public String stat;
}
