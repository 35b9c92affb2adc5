/*
 * Reads the device's encoders once and answers, per codec id, whether any encoder supports its
 * MIME type and whether the first matching encoder's name starts with OMX.Intel. init is
 * synchronized and returns early once the list exists. firstEncoder calls it itself, so callers
 * need not call init first.
 */
package com.ixnefen.transcoder.encoder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's video encoders, read once from MediaCodecList. Codec ids: 1 H.264 (AVC), 2 H.265
 * (HEVC), 3 VP9.
 */
public final class CodecRegistry {
    /**
     * Null until init runs; afterwards it holds the encoders in list order, possibly none.
     */
    private static List<MediaCodecInfo> encoders;

    private CodecRegistry() {
    }

    public static synchronized void init() {
        if (encoders != null) {
            return;
        }
        List<MediaCodecInfo> list = new ArrayList<>();
        try {
            // Keeps only encoders, in the order the codec list gives them, which decides which
            // encoder counts as first.
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    list.add(info);
                }
            }
        } catch (RuntimeException e) {
            // No codec list on this device: no encoder is supported.
        }
        // Set even after a failure, so init never retries and an empty list makes every codec
        // unsupported.
        encoders = list;
    }

    private static String mimeOf(int codecId) {
        switch (codecId) {
            case 1:
                return "video/avc";
            case 2:
                return "video/hevc";
            case 3:
                return "video/x-vnd.on2.vp9";
            default:
                return null;
        }
    }

    private static MediaCodecInfo firstEncoder(int codecId) {
        init();
        String mime = mimeOf(codecId);
        // Ids other than 1, 2 and 3 have no MIME type, so they count as unsupported and not Intel.
        if (mime == null) {
            return null;
        }
        for (MediaCodecInfo info : encoders) {
            for (String type : info.getSupportedTypes()) {
                // Case-insensitive match. The first encoder in list order wins, so isIntelEncoder
                // inspects only that one.
                if (type.equalsIgnoreCase(mime)) {
                    return info;
                }
            }
        }
        return null;
    }

    public static boolean isCodecSupported(int codecId) {
        return firstEncoder(codecId) != null;
    }

    /**
     * Whether the first encoder for the codec is Intel's (OMX.Intel...).
     */
    public static boolean isIntelEncoder(int codecId) {
        MediaCodecInfo info = firstEncoder(codecId);
        return info != null && info.getName().startsWith("OMX.Intel");
    }
}
