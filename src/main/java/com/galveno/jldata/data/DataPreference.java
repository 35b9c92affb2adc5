/*
 * Static accessors over one private SharedPreferences file named jl_data_preference, with one key
 * per value. Writes use apply, so the in-memory values change at once and the disk write happens
 * asynchronously. Missing strings read as an empty string, times as 0 and the event flag as true.
 */
package com.galveno.jldata.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.jl.common.tools.TimeUtils;

/**
 * The SDK's saved state: login token and account, user id and its register time, last active
 * time, gid and the event switch. Times are in seconds, 0 when never saved.
 */
public final class DataPreference {
    private static final String SP_NAME = "jl_data_preference";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_REG_TIME = "reg_time";
    private static final String KEY_ACTIVE_TIME = "active_time";
    private static final String KEY_GID = "gid";
    private static final String KEY_EVENT = "event_flag";

    private DataPreference() {
    }

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE limits the file to this app. Every accessor opens it by the same name.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveToken(Context context, String token) {
        sp(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public static String readToken(Context context) {
        return sp(context).getString(KEY_TOKEN, "");
    }

    public static void saveAccount(Context context, String account) {
        sp(context).edit().putString(KEY_ACCOUNT, account).apply();
    }

    public static String readAccount(Context context) {
        return sp(context).getString(KEY_ACCOUNT, "");
    }

    /**
     * Also records now as the register time.
     */
    public static void saveUserId(Context context, String userId) {
        // The user id and register time are written in one edit and applied together. Each call
        // overwrites the register time, even for the same user id.
        sp(context).edit().putString(KEY_USER_ID, userId)
                .putLong(KEY_REG_TIME, TimeUtils.getLongServerTimeInSeconds()).apply();
    }

    public static String readUserId(Context context) {
        return sp(context).getString(KEY_USER_ID, "");
    }

    public static long readRegTime(Context context) {
        // 0 until saveUserId has run.
        return sp(context).getLong(KEY_REG_TIME, 0);
    }

    /**
     * Records now as the last active time.
     */
    public static void saveActive(Context context) {
        // Uses the server time in seconds from TimeUtils, the same unit as readRegTime.
        sp(context).edit().putLong(KEY_ACTIVE_TIME, TimeUtils.getLongServerTimeInSeconds()).apply();
    }

    public static long readActiveTime(Context context) {
        return sp(context).getLong(KEY_ACTIVE_TIME, 0);
    }

    public static void saveGid(Context context, String gid) {
        sp(context).edit().putString(KEY_GID, gid).apply();
    }

    public static String readGid(Context context) {
        return sp(context).getString(KEY_GID, "");
    }

    public static void saveEventFlag(Context context, boolean enable) {
        sp(context).edit().putBoolean(KEY_EVENT, enable).apply();
    }

    /**
     * Events are on until the server turns them off.
     */
    public static boolean readEventFlag(Context context) {
        // Defaults to true when the flag was never saved.
        return sp(context).getBoolean(KEY_EVENT, true);
    }
}
