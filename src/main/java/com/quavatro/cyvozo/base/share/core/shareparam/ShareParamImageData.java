/*
 * Share parameter backed by ShareImageData; both getters return null when no data is set.
 */
package com.quavatro.cyvozo.base.share.core.shareparam;

public class ShareParamImageData extends ShareParam {
	private ShareImageData info;

	public ShareImage getImage() {
		return info == null ? null : info.getImage();
	}

	public String getUrl() {
		return info == null ? null : info.getUrl();
	}
}
