/*
 * Share parameter carrying title, content and webpage through the superclass constructor, plus an
 * optional image set through setImage.
 */
package com.quavatro.cyvozo.base.share.core.shareparam;

public class ShareParamSimple extends ShareParam {


	public ShareParamSimple() {
	}

	public ShareParamSimple(String title, String content, String webpage) {
		super(title, content, webpage);
	}

	private ShareImage image;

	public ShareImage getImage() {
		return image;
	}

	public void setImage(ShareImage image) {
		this.image = image;
	}
}
