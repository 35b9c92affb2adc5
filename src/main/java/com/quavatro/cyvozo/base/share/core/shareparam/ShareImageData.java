/*
 * Plain holder pairing a ShareImage with a URL, read through getters.
 */
package com.quavatro.cyvozo.base.share.core.shareparam;

public class ShareImageData {
	private ShareImage image;

	private String url;

	public ShareImage getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}
}
