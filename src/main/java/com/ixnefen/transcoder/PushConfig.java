/*
 * Bundles the settings for one push: type, transfer type, target delay in milliseconds,
 * rate-control mode, URL, extra text and three lists of audio, video and data encoder settings.
 * Instances are built once and passed to SetPushConfigInterface.add or reset, which hand them to
 * native code. The int constants give named values, but nothing in this class checks that an
 * argument matches one of them.
 */
package com.ixnefen.transcoder;

import java.util.ArrayList;

public final class PushConfig {
    public static final int TYPE_STREAMING = 0;
    public static final int TYPE_RECORDING = 1;

    public static final int FORMAT_VIDEO_NONE = 0;
    public static final int FORMAT_VIDEO_H264 = 1;
    public static final int FORMAT_VIDEO_H265 = 2;
    public static final int FORMAT_VIDEO_VP9 = 3;

    public static final int TX_TYPE_SINGLE_PATH = 0;
    public static final int TX_TYPE_MULTI_PATH = 1;

    /**
     * Audio encoder ids run from 11 to 14, so they do not overlap the 0 to 3 values used by the
     * other constant groups here.
     */
    public static final int A_ENCODER_AAC = 11;
    public static final int A_ENCODER_HEAAC = 12;
    public static final int A_ENCODER_HEAAC_V2 = 13;
    public static final int A_ENCODER_OPUS = 14;

    public static final int V_ENC_PROFILE_BASELINE = 1;
    public static final int V_ENC_PROFILE_HIGH = 2;

    public static final int V_ENC_BITRATE_MODE_VBR = 1;
    public static final int V_ENC_BITRATE_MODE_CBR = 2;

    public static final int RC_MODE_NORMAL = 1;
    public static final int RC_MODE_ARRC = 2;

    public PushConfig(int type,
               int txType,
               int delayMs,
               int adjustRcMode,
               ArrayList<AudioEncParam> mAudioParam,
               ArrayList<VideoEncParam> mVideoParam,
               ArrayList<DataEncParam> mDataParam,
               String url,
               String extraInfo) {
        mType = type;
        mTxType = txType;
        mDelayMs = delayMs;
        mAdjustRcMode = adjustRcMode;
        // The three lists are stored by reference, not copied. Later changes the caller makes to a
        // list show through the getters and in toString, and a null list is accepted.
        this.mAudioParam = mAudioParam;
        this.mVideoParam = mVideoParam;
        this.mDataParam = mDataParam;
        mUrl = url;
        mExtraInfo = extraInfo;
    }

    public final int getType() {
        return mType;
    }

    public final int getTxType() {
        return mTxType;
    }

    public final int getDelayMs() {
        return mDelayMs;
    }

    public final int getAdjustRcMode() {
        return mAdjustRcMode;
    }

    /**
     * Returns the stored list itself, so callers can add or remove entries even though the field
     * is final.
     */
    public final ArrayList<AudioEncParam> getAudioParam() {
        return mAudioParam;
    }

    public final ArrayList<VideoEncParam> getVideoParam() {
        return mVideoParam;
    }

    public final ArrayList<DataEncParam> getDataParam() {
        return mDataParam;
    }

    public final String getUrl() {
        return mUrl;
    }

    public final String getExtraInfo() {
        return mExtraInfo;
    }

    @Override
    public final String toString() {
        // Each list prints through ArrayList.toString, which calls every element's toString, so
        // audio entries appear as [AudioEncParam{...}, ...]; a null list or string prints as null.
        return "PushConfig{"
                + "mType=" + mType
                + ",mTxType=" + mTxType
                + ",mDelayMs=" + mDelayMs
                + ",mAdjustRcMode=" + mAdjustRcMode
                + ",mAudioParam=" + mAudioParam
                + ",mVideoParam=" + mVideoParam
                + ",mDataParam=" + mDataParam
                + ",mUrl=" + mUrl
                + ",mExtraInfo=" + mExtraInfo
                + "}";
    }

    /**
     * Final and package-private; the references never change, though the lists they point to stay
     * mutable.
     */
    final int mType;
    final int mTxType;
    final int mDelayMs;
    final int mAdjustRcMode;
    final ArrayList<AudioEncParam> mAudioParam;
    final ArrayList<VideoEncParam> mVideoParam;
    final ArrayList<DataEncParam> mDataParam;
    final String mUrl;
    final String mExtraInfo;
}
