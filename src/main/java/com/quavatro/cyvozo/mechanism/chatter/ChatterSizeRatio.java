/*
 * Computes a chat element size as a share of the display's shorter side, using one process-wide
 * ratio that setRatio changes for every later caller.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import com.quavatro.cyvozo.base.utils.ContextUtils;

/**
 * 聊天信息的大小占比配置
 */

public class ChatterSizeRatio {
    private static float ratio = 0.66f;

    public static int getRatioSize(){
        int size = 0;
        // The shorter edge gives the same size in portrait and landscape: for 1080x2340 it picks
        // 1080, and 1080 * 0.66 = 712.8 truncates to 712.
        if(ContextUtils.getDisplayMetrics().widthPixels > ContextUtils.getDisplayMetrics().heightPixels){
            size = ContextUtils.getDisplayMetrics().heightPixels;
        }else{
            size = ContextUtils.getDisplayMetrics().widthPixels;
        }
        return (int)(size * getRatio());
    }

    public static float getRatio() {
        return ratio;
    }

    /**
     * 配置当前的大小占比
     */
    public static void setRatio(float ratio) {
        ChatterSizeRatio.ratio = ratio;
    }


}
