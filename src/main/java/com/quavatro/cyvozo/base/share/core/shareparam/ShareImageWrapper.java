/*
 * Holds a ShareImage and a URL; ShareParamHolder reads its image.
 */
package com.quavatro.cyvozo.base.share.core.shareparam;

public class ShareImageWrapper {
	private ShareImage image;

	private String url;

	public ShareImage getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}
}
