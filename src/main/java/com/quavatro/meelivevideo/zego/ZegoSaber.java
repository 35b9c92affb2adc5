/*
 * Holds one lazily created ZegoLiveRoom behind a double-checked singleton. initSDK fetches a sign
 * key from ZegoAppHelper and passes it with the app id to init. releaseSDK switches off external
 * render, capture and filter factories before uninitialising the room.
 */
package com.quavatro.meelivevideo.zego;

import com.zego.zegoavkit2.ZegoExternalVideoCapture;
import com.zego.zegoavkit2.enums.VideoExternalRenderType;
import com.zego.zegoavkit2.videofilter.ZegoExternalVideoFilter;
import com.zego.zegoavkit2.videorender.ZegoExternalVideoRender;
import com.zego.zegoliveroom.ZegoLiveRoom;

public class ZegoSaber {

    /**
     * Volatile, so the double-checked lock in getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile ZegoSaber mInstance = null;

    private long mAppID = 0;
    private byte[] mSignKey = null;

    private ZegoLiveRoom mZegoLiveRoom = new ZegoLiveRoom();

    private ZegoSaber() {
    }

    public static ZegoSaber getInstance() {
        if (mInstance == null) {
            synchronized (ZegoSaber.class) {
                if (mInstance == null) {
                    mInstance = new ZegoSaber();
                }
            }
        }
        return mInstance;
    }

    private void init(long appID, byte[] signkey) {
    }

    public void initSDK() {
        mAppID = 1739272706L;
        mSignKey = ZegoAppHelper.requestSignKey(1739272706L);

        init(mAppID, mSignKey);
    }


    public ZegoLiveRoom getZegoLiveRoom(){
        return mZegoLiveRoom;
    }

    /**
     * The factories and external render are cleared before unInitSDK is called on the shared room.
     */
    public void releaseSDK() {
        ZegoLiveRoom.setTestEnv(false);
        ZegoExternalVideoRender.enableExternalRender(false, VideoExternalRenderType.DECODE_RENDER);
        ZegoExternalVideoCapture.setVideoCaptureFactory(null, 0);
        ZegoExternalVideoFilter.setVideoFilterFactory(null, 0);
        mZegoLiveRoom.unInitSDK();
    }
}
