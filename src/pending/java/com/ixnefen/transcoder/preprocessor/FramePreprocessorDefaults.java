/*
 * Static default answers that FramePreprocessor implementations delegate to: no YUV data needed,
 * display rotation needed, and frame callbacks that do nothing.
 */
package com.ixnefen.transcoder.preprocessor;

import android.hardware.Camera;

/**
 * 默认实现的工具类
 */
public abstract class FramePreprocessorDefaults {

    public static boolean needYuvData(FramePreprocessor preprocessor){
        return false;
    }

    public static boolean needRotateDisplay(FramePreprocessor preprocessor) {
        return true;
    }

    public static void onPreviewFrame(FramePreprocessor preprocessor, byte[] data) {

    }

    @Deprecated
    public static void onPreviewFrame(FramePreprocessor preprocessor, byte[] data, Camera camera) {

    }

}
