// Stand-in for Zego's ZegoVideoCaptureFactory (com.zego.zegoavkit2, not served by any registry):
// the type of an external camera source. The code only ever clears it.
package com.zego.zegoavkit2;

public abstract class ZegoVideoCaptureFactory {
}
