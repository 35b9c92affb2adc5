package com.wellara.chorus.ktv.event;

/**
 * The song at position changed state; the other songs of the list go back to their first state.
 */
public class SongStateEvent {
    public final int position;

    public SongStateEvent(int position) {
        this.position = position;
    }
}
