/*
 * Names a singer and holds a photo string; toString prints both fields as they are.
 */
package com.quavatro.cyvozo.entity.acco;

import java.io.Serializable;

public class TrackSingerModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String photo;

	@Override
	public String toString() {
		return "TrackSingerModel [name=" + name + ", photo=" + photo + "]";
	}
}
