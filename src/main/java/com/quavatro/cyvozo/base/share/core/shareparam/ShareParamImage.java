/*
 * Share parameter holding one ShareImage; getUrl reads that image's URL and returns null when no
 * image is set.
 */
package com.quavatro.cyvozo.base.share.core.shareparam;

public class ShareParamImage extends ShareParam {
	private ShareImage image;

	public ShareImage getImage() {
		return image;
	}

	public String getUrl() {
		return image == null ? null : image.getUrl();
	}
}
