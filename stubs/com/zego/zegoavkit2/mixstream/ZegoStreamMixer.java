// Stand-in for Zego's ZegoStreamMixer (com.zego.zegoavkit2.mixstream, not served by any registry):
// takes mix settings and answers on the main thread that they were taken. No media server is
// contacted.
package com.zego.zegoavkit2.mixstream;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class ZegoStreamMixer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IZegoMixStreamCallback callback;

    public void setCallback(IZegoMixStreamCallback callback) {
        this.callback = callback;
    }

    /** Sends the mix settings; the callback hears 0 for a complete info, -1 otherwise. */
    public boolean mixStream(ZegoCompleteMixStreamInfo info, final int seq) {
        final int errorCode = info != null && info.outputStreamId != null && !info.outputStreamId.isEmpty() ? 0 : -1;
        final String streamID = info != null ? info.outputStreamId : "";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IZegoMixStreamCallback cb = callback;
                if (cb != null) {
                    HashMap<String, Object> orderInfo = new HashMap<>();
                    orderInfo.put("seq", seq);
                    cb.onMixStreamConfigUpdate(errorCode, streamID, orderInfo);
                }
            }
        });
        return errorCode == 0;
    }
}
