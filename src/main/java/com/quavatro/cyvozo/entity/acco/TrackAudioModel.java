/*
 * Holds the audio details of a track: a has_full_url flag, an integer length, quality text, and
 * two address fields, url and new_url, all printed by toString.
 */
package com.quavatro.cyvozo.entity.acco;

import java.io.Serializable;

public class TrackAudioModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean has_full_url;
	public int length;
	public String quality;
	public String url;
	public String new_url;

	@Override
	public String toString() {
		return "TrackAudioModel [has_full_url=" + has_full_url + ", length=" + length + ", quality=" + quality + ", url=" + url+",new_url"+new_url + "]";
	}

}
