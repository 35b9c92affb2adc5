/*
 * Wraps one AudioLinkInfo; the no-argument constructor leaves it null until it is assigned.
 */
package com.quavatro.cyvozo.business.audio.club.msg;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class HostAudioLinkInfo implements ProguardKeep{
    public AudioLinkInfo linkInfo;
    
    public HostAudioLinkInfo(){
    }
    public HostAudioLinkInfo(AudioLinkInfo linkInfo){
        this.linkInfo = linkInfo;
    }
}
