// Stand-in for Zego's IZegoMixStreamCallback (com.zego.zegoavkit2.mixstream, not served by any
// registry).
package com.zego.zegoavkit2.mixstream;

import java.util.HashMap;

public interface IZegoMixStreamCallback {
    /** errorCode 0 means the mix settings were taken. */
    void onMixStreamConfigUpdate(int errorCode, String streamID, HashMap<String, Object> orderInfo);
}
