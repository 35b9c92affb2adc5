/*
 * Static checks on LiveModel's room_id and live_type that classify a room as special or resident,
 * plus a lookup of fixed audio effect parameter strings by index.
 */
package com.quavatro.cyvozo.business.room.util;

import com.quavatro.cyvozo.business.audio.util.AudioDirUtil;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * 房间类型判断帮助方法.
 */
public class LiveTypeUtil {

    /**
     * 特殊房间（room_id 400、audiolive 或常驻房间）.
     */
    public static boolean isSpecialLive(LiveModel live) {
        // Null is never special, and a resident room always counts as special through
        // isResidentLive.
        return live != null
                && (live.room_id == 400 || "audiolive".equals(live.live_type) || isResidentLive(live));
    }

    /**
     * 常驻房间.
     */
    public static boolean isResidentLive(LiveModel live) {
        if (live == null) return false;
        return live.room_id == 600 || "residentlive".equals(live.live_type);
    }

    /**
     * 获取音效参数，index 取 0~3，其他值返回 null.
     */
    public static String getAudioEffectParams(int index) {
        String scoPath = AudioDirUtil.getVoiceDir();
        // The voice directory is read on every call, even for an index that returns null, and is
        // appended as the pcmpath value.
        return index == 0 ? "denoise=true&reverb=6&reverbvalue=0&MicBass=0&bright=45&pcmpath=" + scoPath :
                index == 1 ? "denoise=true&reverb=1&reverbvalue=0&MicBass=50&bright=45&pcmpath=" + scoPath :
                        index == 2 ? "denoise=true&reverb=5&reverbvalue=50&MicBass=0&bright=45&pcmpath=" + scoPath :
                                index == 3 ? "denoise=true&reverb=3&reverbvalue=50&MicBass=0&bright=45&pcmpath=" + scoPath : null;
    }
}
