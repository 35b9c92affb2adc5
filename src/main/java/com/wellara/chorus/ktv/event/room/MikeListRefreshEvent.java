package com.wellara.chorus.ktv.event.room;

/**
 * The mic queue changed; lists showing it reload.
 */
public class MikeListRefreshEvent {
}
