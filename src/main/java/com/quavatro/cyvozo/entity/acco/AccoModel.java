/*
 * Pairs an AccoTrackModel with a match value and a creation time. Equality and hash depend only on
 * track.id, and match and createTime are ignored. A null track on either side makes two distinct
 * objects unequal, and hashCode then falls back to the identity-based hash.
 */
package com.quavatro.cyvozo.entity.acco;

import java.io.Serializable;

public class AccoModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public int match;
	public long createTime;
	public AccoTrackModel track;

	@Override
	public String toString() {
		return "AccoModel [match=" + match + ", createTime=" + createTime + ", track=" + track + "]";
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof AccoModel)) return false;
		final AccoTrackModel record = ((AccoModel) o).track;
		return record != null && track != null && record.id == track.id;
	}

	@Override
	public int hashCode() {
		return track != null ? track.id : super.hashCode();
	}

}
