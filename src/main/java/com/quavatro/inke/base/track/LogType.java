/*
 * Lists the categories of tracking log and maps each to a lower-case name. The map is
 * insertion-ordered, unmodifiable, and built once when the enum class loads.
 */
package com.quavatro.inke.base.track;

import android.util.Pair;

import com.google.gson.internal.$Gson$Preconditions;
import com.quavatro.inke.base.track.util.PairUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public enum LogType implements Serializable {

    Click,  // 点击日志
    Visit,  // 访问日志
    Basic,  // 基本日志
    Quality,// 质量日志
    Action, // 行为日志
    Batch,  // 批量日志
    Other;  // 其他日志

    public static final Map<LogType, String> type2NameMap;
    static {
        final Pair<LogType, String>[] pairs = new Pair[]{
                PairUtil.of(Click, "click"),
                PairUtil.of(Visit, "visit"),
                PairUtil.of(Basic, "basic"),
                PairUtil.of(Quality, "quality"),
                PairUtil.of(Action, "action"),
                PairUtil.of(Batch, "batch"),
                PairUtil.of(Other, "other"),
        };

        final Map<LogType, String> m = new LinkedHashMap<>();
        // checkNotNull throws if any pair has a null type, so a bad table fails at class load
        // instead of storing a null key.
        for (final Pair<LogType, String> pair : pairs) m.put($Gson$Preconditions.checkNotNull(pair.first), pair.second);
        type2NameMap = Collections.unmodifiableMap(m);
    }


    /**
     * Looks up the fixed name, e.g. Quality gives "quality"; a null type yields null.
     */
    public static String getName(final LogType type) {
        return type2NameMap.get(type);
    }

}
