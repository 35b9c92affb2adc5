/*
 * Event carrying a RoomTag that may be null; equality compares the tag.
 */
package com.quavatro.cyvozo.business.room.event

import com.quavatro.cyvozo.common.plugin.model.RoomTag

data class RoomTagEvent(val roomTag : RoomTag?)
