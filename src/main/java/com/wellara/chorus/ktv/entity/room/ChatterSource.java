package com.wellara.chorus.ktv.entity.room;

/**
 * A source that rewrites the whole list of public chat messages a RoomChatterView shows; while one
 * is set the view redraws the whole list for each new message.
 */
public interface ChatterSource {
}
