package com.wellara.chorus.ktv.event.room;

/**
 * The mic queue list became visible.
 */
public class MikeListVisibleEvent {
}
