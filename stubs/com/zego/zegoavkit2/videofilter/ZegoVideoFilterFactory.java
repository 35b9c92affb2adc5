// Stand-in for Zego's ZegoVideoFilterFactory (com.zego.zegoavkit2.videofilter, not served by any
// registry): the type of a factory of video filters handed to ZegoExternalVideoFilter.
package com.zego.zegoavkit2.videofilter;

public abstract class ZegoVideoFilterFactory {
}
