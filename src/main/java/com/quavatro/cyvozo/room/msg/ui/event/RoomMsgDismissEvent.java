package com.quavatro.cyvozo.room.msg.ui.event;

/**
 * dismiss popupView event
 **/
public class RoomMsgDismissEvent {
}
