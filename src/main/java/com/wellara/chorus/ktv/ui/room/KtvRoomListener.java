package com.wellara.chorus.ktv.ui.room;

/**
 * The KTV room handed to the song and mic-queue panels (KtvSelectDialog, KtvApplyChorusDialog and
 * the mic-queue list) so they act for it.
 */
public interface KtvRoomListener {
}
