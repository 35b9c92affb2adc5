// Stand-in for Zego LiveRoom's IZegoLoginCompletionCallback (com.zego.zegoliveroom.callback, not
// served by any registry).
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoLoginCompletionCallback {
    /** errorCode 0 means logged in; streamList holds the streams already in the room. */
    void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList);
}
