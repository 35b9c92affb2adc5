/*
 * Holds one set of data-stream encoder settings fixed at construction: six ints plus a float key
 * interval in seconds. They are read through getters and printed by toString as name=value pairs,
 * and PushConfig carries lists of these objects.
 */
package com.ixnefen.transcoder;

public final class DataEncParam {
    /**
     * Copies each argument as given without validation; keyIntervalSec is the only float, so
     * fractional intervals such as 0.5 are kept.
     */
    public DataEncParam(int dataSource,
                 int format,
                 int width,
                 int height,
                 int fps,
                 float keyIntervalSec,
                 int adjustFpsMinRatio) {
        mDDatasource = dataSource;
        mDFormat = format;
        mDWidth = width;
        mDHeight = height;
        mDFps = fps;
        mDKeyintervalSec = keyIntervalSec;
        mDAdjustFpsMinRatio = adjustFpsMinRatio;
    }

    public final int getDDatasource() {
        return mDDatasource;
    }

    public final int getDFormat() {
        return mDFormat;
    }

    public final int getDWidth() {
        return mDWidth;
    }

    public final int getDHeight() {
        return mDHeight;
    }

    public final int getDFps() {
        return mDFps;
    }

    public final float getDKeyintervalSec() {
        return mDKeyintervalSec;
    }

    public final int getDAdjustFpsMinRatio() {
        return mDAdjustFpsMinRatio;
    }

    @Override
    public final String toString() {
        // The float prints in Java's float form, so a key interval of 2 appears as 2.0, while the
        // int fields print without a decimal point.
        return "DataEncParam{"
                + "mDDatasource=" + mDDatasource
                + ",mDFormat=" + mDFormat
                + ",mDWidth=" + mDWidth
                + ",mDHeight=" + mDHeight
                + ",mDFps=" + mDFps
                + ",mDKeyintervalSec=" + mDKeyintervalSec
                + ",mDAdjustFpsMinRatio=" + mDAdjustFpsMinRatio
                + "}";
    }

    /**
     * Final but package-private: same-package code may read these directly, and no value changes
     * after construction.
     */
    final int mDDatasource;
    final int mDFormat;
    final int mDWidth;
    final int mDHeight;
    final int mDFps;
    final float mDKeyintervalSec;
    final int mDAdjustFpsMinRatio;

}
