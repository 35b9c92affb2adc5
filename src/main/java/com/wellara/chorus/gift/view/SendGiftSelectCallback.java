package com.wellara.chorus.gift.view;

/**
 * Told which user the gift panel's target selector picked.
 */
public interface SendGiftSelectCallback {
    void onUserSelected(int uid);
}
