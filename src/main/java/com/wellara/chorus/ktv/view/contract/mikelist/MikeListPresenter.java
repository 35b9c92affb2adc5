package com.wellara.chorus.ktv.view.contract.mikelist;

/**
 * Loads a room's mic queue.
 */
public interface MikeListPresenter {
    void requestMikeList(String roomId);
}
