// Stand-in for Zego LiveRoom's IZegoAudioPrepCallback2 (com.zego.zegoliveroom.callback, not
// served by any registry): a hook over each captured audio frame before it is encoded.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoAudioFrame;

public interface IZegoAudioPrepCallback2 {
    ZegoAudioFrame onAudioPrep(ZegoAudioFrame audioFrame);
}
