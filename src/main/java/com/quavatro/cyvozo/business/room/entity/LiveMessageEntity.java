/*
 * Gson target for a batch of public messages: the short JSON keys ms, p, dest, userid and liveid
 * map to these fields, and publicMessages starts as an empty list rather than null.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LiveMessageEntity {

    @SerializedName("ms")
    public List<PublicMessage> publicMessages = new ArrayList<PublicMessage>();

    @SerializedName("p")
    public String p;

    @SerializedName("dest")
    public int dest;

    @SerializedName("userid")
    public int userid;

    @SerializedName("liveid")
    public String liveid;
}
