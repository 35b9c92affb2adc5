/*
 * Carries one public text string from the constructor, which may be null.
 */
package com.quavatro.cyvozo.event;

public class TextEvent {
	public String text = null;

	public TextEvent(String text) {
		this.text = text;
	}
}
