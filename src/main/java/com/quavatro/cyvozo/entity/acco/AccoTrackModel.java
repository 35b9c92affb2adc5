/*
 * Describes one track by its integer id and name, with nested audio and singer models that
 * toString prints through their own toString.
 */
package com.quavatro.cyvozo.entity.acco;

import java.io.Serializable;

public class AccoTrackModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public TrackAudioModel audio;
	public TrackSingerModel singer;

	@Override
	public String toString() {
		return "AccoTrackModel [id=" + id + ", name=" + name + ", audio=" + audio + ", singer=" + singer + "]";
	}
}
