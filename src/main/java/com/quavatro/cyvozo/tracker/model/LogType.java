package com.quavatro.cyvozo.tracker.model;

/**
 * Kind of a tracked event; sent as md_etype under its lowercase name.
 */
public enum LogType {
    Click,   // 点击日志
    Visit,   // 访问日志
    Basic,   // 基本日志
    Quality, // 质量日志
    Action;  // 行为日志

    /**
     * The lowercase name the server expects, e.g. "click"; null for a null type.
     */
    public static String getName(LogType type) {
        return type == null ? null : type.name().toLowerCase(java.util.Locale.ROOT);
    }
}
