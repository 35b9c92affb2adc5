/*
 * Share parameter wrapping a ShareImageWrapper; getImage returns null when no wrapper is set.
 */
package com.quavatro.cyvozo.base.share.core.shareparam;

public class ShareParamHolder extends ShareParam {

	protected ShareImageWrapper info;

	public ShareImageWrapper getInfo() {
		return info;
	}

	public ShareImage getImage() {
		return info == null ? null : info.getImage();
	}
}
