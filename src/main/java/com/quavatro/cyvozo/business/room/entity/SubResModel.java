/*
 * Holds the extra resource details of a gift send: feed id, GIF url, sending user id, channel,
 * source, bundle flag and bundle effect group id. Values come from JSON, from one of three
 * constructors or from copyFrom, which fills them from the chat-side model of the same name.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubResModel implements Serializable {

    public String feed_id;
    public String gif_url;
    public String uid;        //送礼用户id

    @SerializedName("channel")
    public int channel;

    public String from;        // 来源

    @SerializedName("bundle")
    public int bundle;    // 是不是套装

    @SerializedName("bundle_effect_id")
    public int bundle_effect_id;    // 特效分组的id

    /**
     * Copies all seven fields from the chat-side model of the same simple name. A null source
     * throws NullPointerException on the first read.
     */
    public void copyFrom(com.quavatro.cyvozo.mechanism.servicecenter.chat.SubResModel srcModel) {
        this.feed_id = srcModel.feed_id;
        this.gif_url = srcModel.gif_url;
        this.uid = srcModel.uid;
        this.from = srcModel.from;

        this.bundle = srcModel.bundle;
        this.channel = srcModel.channel;
        this.bundle_effect_id = srcModel.bundle_effect_id;
    }

    /**
     * Leaves every string null and every int 0.
     */
    public SubResModel() {
    }

    /**
     * Sets the three string fields only. from stays null, and bundle, channel and bundle_effect_id
     * stay 0.
     */
    public SubResModel(String feed_id, String gif_url, String uid) {
        this.feed_id = feed_id;
        this.gif_url = gif_url;
        this.uid = uid;
    }

    public SubResModel(String feed_id, String gif_url, String uid, int bundle, int channel, int bundle_effect_id) {
        this.feed_id = feed_id;
        this.gif_url = gif_url;
        this.uid = uid;
        this.bundle = bundle;
        this.channel = channel;
        this.bundle_effect_id = bundle_effect_id;
    }

    /**
     * Prints the four string fields. channel, bundle and bundle_effect_id are not shown.
     */
    @Override
    public String toString() {
        return "SubResModel:feed_id=" + feed_id + ", gif_url=" + gif_url + ", uid=" + uid + ", from=" + from;
    }
}
