package com.quavatro.cyvozo.business.room.entity.live;

/**
 * One live room of a channel's play list (ChannelPlayModel.live_list). The server's fields are
 * read by nobody yet, so none are declared.
 */
public class ChannelLiveModel {
}
