// Stand-in for Zego's ZegoCompleteMixStreamInfo (com.zego.zegoavkit2.mixstream, not served by any
// registry): the output settings of a stream mix.
package com.zego.zegoavkit2.mixstream;

public class ZegoCompleteMixStreamInfo {
    public String outputStreamId = "";
    public boolean outputIsUrl;
    public int outputFps;
    public int outputBitrate;
    public int outputWidth;
    public int outputHeight;
}
