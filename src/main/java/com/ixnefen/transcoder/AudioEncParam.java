/*
 * Holds one set of audio encoder settings as seven ints fixed at construction. They are read
 * through getters and printed by toString as name=value pairs inside AudioEncParam{...}.
 * PushConfig keeps lists of these objects and prints them as part of its own text.
 */
package com.ixnefen.transcoder;

public final class AudioEncParam {
    /**
     * Stores each argument unchanged with no range or consistency checks, so a value such as a
     * zero sample rate reaches every reader as is.
     */
    public AudioEncParam(
            int dataSource,
            int format,
            int sampleRate,
            int channelNum,
            int elementSize,
            int bitrate,
            int samplesPerFrame) {
        mADatasource = dataSource;
        mAFormat = format;
        mASampleRate = sampleRate;
        mAChannelNum = channelNum;
        mAElementSize = elementSize;
        mABitrate = bitrate;
        mASamplesPerFrame = samplesPerFrame;
    }

    public final int getADatasource() {
        return mADatasource;
    }

    public final int getAFormat() {
        return mAFormat;
    }

    public final int getASampleRate() {
        return mASampleRate;
    }

    public final int getAChannelNum() {
        return mAChannelNum;
    }

    public final int getAElementSize() {
        return mAElementSize;
    }

    public final int getABitrate() {
        return mABitrate;
    }

    public final int getASamplesPerFrame() {
        return mASamplesPerFrame;
    }

    @Override
    public final String toString() {
        return "AudioEncParam{"
                + "mADatasource=" + mADatasource
                + ",mAFormat=" + mAFormat
                + ",mASampleRate=" + mASampleRate
                + ",mAChannelNum=" + mAChannelNum
                + ",mAElementSize=" + mAElementSize
                + ",mABitrate=" + mABitrate
                + ",mASamplesPerFrame=" + mASamplesPerFrame
                + "}";
    }

    /**
     * Final but package-private, so code in this package can read the fields directly, bypassing
     * the getters; none can change after construction.
     */
    final int mADatasource;
    final int mAFormat;
    final int mASampleRate;
    final int mAChannelNum;
    final int mAElementSize;
    final int mABitrate;
    final int mASamplesPerFrame;
}
