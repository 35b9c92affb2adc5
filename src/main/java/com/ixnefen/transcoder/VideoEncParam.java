/*
 * Immutable holder of seventeen video encoding parameters, all primitives set once in the
 * constructor. Each field has a getter, and toString prints every field as name=value in
 * declaration order. Nothing is validated or derived here, so ranges and units are whatever the
 * caller passes in.
 */
package com.ixnefen.transcoder;

public final class VideoEncParam {
    /**
     * Fields are package-private and final, so code in the same package can read them directly
     * without the getters, but nothing can reassign them after construction.
     */
    final int mVDatasource;
    final int mVFormat;
    final int mVWidth;
    final int mVHeight;
    final int mVRatioWidth;
    final int mVRatioHeight;
    final int mVBitrate;
    final int mVFps;
    final float mVKeyintervalSec;
    final int mVEncProfile;
    final int mVEncBframeFlag;
    final int mVEncBitrateMode;
    final int mVEncInputYuvFormat;

    final int mAdjustBrMinRatio;
    final int mAdjustBrMaxRatio;
    final int mAdjustFpsMinRatio;
    final int mAdjustQualityRatio;

    /**
     * Arguments map one-to-one onto the fields in declaration order. Sixteen of them are ints, so
     * swapping two of them at a call site still compiles and silently stores the wrong value. No
     * argument is checked, so zero or negative values are stored as given.
     */
    public VideoEncParam(int vDatasource, int vFormat, int vWidth, int vHeight, int vRatioWidth, int vRatioHeight, int vBitrate, int vFps, float vKeyintervalSec, int vEncProfile, int vEncBframeFlag, int vEncBitrateMode, int vEncInputYuvFormat, int adjustBrMinRatio, int adjustBrMaxRatio, int adjustFpsMinRatio, int adjustQualityRatio) {
        mVDatasource = vDatasource;
        mVFormat = vFormat;
        mVWidth = vWidth;
        mVHeight = vHeight;
        mVRatioWidth = vRatioWidth;
        mVRatioHeight = vRatioHeight;
        mVBitrate = vBitrate;
        mVFps = vFps;
        // The only non-int parameter is stored as a float, keeping fractional values such as 0.5
        // without rounding.
        mVKeyintervalSec = vKeyintervalSec;
        mVEncProfile = vEncProfile;
        mVEncBframeFlag = vEncBframeFlag;
        mVEncBitrateMode = vEncBitrateMode;
        mVEncInputYuvFormat = vEncInputYuvFormat;
        mAdjustBrMinRatio = adjustBrMinRatio;
        mAdjustBrMaxRatio = adjustBrMaxRatio;
        mAdjustFpsMinRatio = adjustFpsMinRatio;
        mAdjustQualityRatio = adjustQualityRatio;
    }


    public final int getVDatasource() {
        return mVDatasource;
    }



    public final int getVFormat() {
        return mVFormat;
    }



    public final int getVWidth() {
        return mVWidth;
    }



    public final int getVHeight() {
        return mVHeight;
    }



    public final int getVRatioWidth() {
        return mVRatioWidth;
    }



    public final int getVRatioHeight() {
        return mVRatioHeight;
    }



    public final int getVBitrate() {
        return mVBitrate;
    }



    public final int getVFps() {
        return mVFps;
    }



    public final float getVKeyintervalSec() {
        return mVKeyintervalSec;
    }



    public final int getVEncProfile() {
        return mVEncProfile;
    }



    public final int getVEncBframeFlag() {
        return mVEncBframeFlag;
    }



    public final int getVEncBitrateMode() {
        return mVEncBitrateMode;
    }



    public final int getVEncInputYuvFormat() {
        return mVEncInputYuvFormat;
    }



    public final int getAdjustBrMinRatio() {
        return mAdjustBrMinRatio;
    }



    public final int getAdjustBrMaxRatio() {
        return mAdjustBrMaxRatio;
    }



    public final int getAdjustFpsMinRatio() {
        return mAdjustFpsMinRatio;
    }



    public final int getAdjustQualityRatio() {
        return mAdjustQualityRatio;
    }

    @Override
    public final String toString() {
        // Lists every field with its field name as the label, so it is useful in logs for
        // comparing two parameter sets.
        return "VideoEncParam{mVDatasource=" +  mVDatasource + ",mVFormat=" +  mVFormat + ",mVWidth=" +  mVWidth + ",mVHeight=" +  mVHeight + ",mVRatioWidth=" +  mVRatioWidth + ",mVRatioHeight=" +  mVRatioHeight + ",mVBitrate=" +  mVBitrate + ",mVFps=" +  mVFps + ",mVKeyintervalSec=" +  mVKeyintervalSec + ",mVEncProfile=" +  mVEncProfile + ",mVEncBframeFlag=" +  mVEncBframeFlag + ",mVEncBitrateMode=" +  mVEncBitrateMode + ",mVEncInputYuvFormat=" +  mVEncInputYuvFormat + ",mAdjustBrMinRatio=" +  mAdjustBrMinRatio + ",mAdjustBrMaxRatio=" +  mAdjustBrMaxRatio + ",mAdjustFpsMinRatio=" +  mAdjustFpsMinRatio + ",mAdjustQualityRatio=" +  mAdjustQualityRatio + "}";
    }

}
