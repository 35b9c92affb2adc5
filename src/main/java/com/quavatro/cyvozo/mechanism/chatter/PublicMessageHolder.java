/*
 * Holds one public-screen message in a public field that callers may replace.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import com.quavatro.cyvozo.business.room.entity.PublicMessage;

public class PublicMessageHolder {
	public PublicMessage message;

	public PublicMessageHolder(PublicMessage message) {
		this.message = message;
	}

}
