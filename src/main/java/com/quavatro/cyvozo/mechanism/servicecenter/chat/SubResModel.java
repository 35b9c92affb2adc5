/*
 * Serializable resource details nested in FavorChatModel; Gson maps the bundle, channel and effect
 * fields by their annotated names.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubResModel implements Serializable {
	public String feed_id;
	public String gif_url;
	public String uid;
	@SerializedName("bundle")
	public int bundle;
	@SerializedName("channel")
	public int channel;
	@SerializedName("bundle_effect_id")
	public int bundle_effect_id;

	public String from;

	public SubResModel() {
	}

	/**
	 * Sets every field except from, which stays null.
	 */
	public SubResModel(String feed_id, String gif_url, String uid, int bundle, int channel,
			int bundle_effect_id) {
		this.feed_id = feed_id;
		this.gif_url = gif_url;
		this.uid = uid;
		this.bundle = bundle;
		this.channel = channel;
		this.bundle_effect_id = bundle_effect_id;
	}

	@Override
	public String toString() {
		// Prints only feed_id, gif_url, uid and from, not the three int fields.
		return "SubResModel:" + "feed_id=" + feed_id + ", gif_url=" + gif_url + ", uid=" + uid + ", from=" + from;
	}
}
