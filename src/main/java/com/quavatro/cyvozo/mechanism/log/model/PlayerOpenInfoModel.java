package com.quavatro.cyvozo.mechanism.log.model;

/**
 * The player's "playeropeninfo" event, posted on the EventBus as the player reports it.
 */
public class PlayerOpenInfoModel {
    public String keyname;
}
