package com.quavatro.inke.base.track;

import com.google.gson.Gson;

import java.util.List;

/**
 * Upload form of a batch: one JSON object per record, one record per line.
 */
public final class TrackEncoder {
    private static final Gson GSON = new Gson();

    private TrackEncoder() {
    }

    public static String encode(List<TrackData> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (TrackData data : list) {
                if (data != null) {
                    sb.append(GSON.toJson(data)).append('\n');
                }
            }
        }
        return sb.toString();
    }
}
