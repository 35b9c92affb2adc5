/*
 * Callback that receives an audio link's info together with its new status.
 */
package com.quavatro.cyvozo.business.audio.club.listener;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

public interface AudioLinkListener {

    public void onLinkStatusChanged(AudioLinkInfo info, int status);

}
