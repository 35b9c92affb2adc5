/*
 * Keeps server endpoint URLs in mutable static fields, which start from built-in defaults when the
 * class loads. update replaces several of them with values from an ActiveRespond, falls back to
 * the defaults for blank values and passes the event and exception URLs to EventsApi. save writes
 * four of them to the jl_data_urls preferences, and read loads those back. Calling save after
 * update therefore lets read restore the server-provided values on a later launch.
 */
package com.galveno.jldata.proxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galveno.jldata.server.ActiveRespond;
import com.jl.common.event.EventsApi;

public final class Urls {

    public static String PAY_UPLOAD;

    private static String DOMAIN = "https://super-api.vendor.example";

    private static String DOMAIN_LOG = "https://event.vendor.example";

    /**
     * The constants ending in _URL are the defaults that update and read fall back to; the public
     * fields of the same names without the suffix hold the values in use.
     */
    private static String EVENT_URL = DOMAIN_LOG + "/v1/log/event";

    private static String EXCEPTION_URL = DOMAIN_LOG + "/v1/log/event";

    private static String THIRD_LOGIN_URL = DOMAIN + "/v1/login/third_part_login";

    private static String TRANSFER_ORDER_URL = DOMAIN + "/v1/transfer/order";

    private static String REAL_REGISTER_URL = DOMAIN + "/v1/login/real_reg";

    private static String SP_URLS = "jl_data_urls";

    private static String SP_EVENT = "jl_data_url_event";

    private static String SP_EXCEPTION = "jl_data_exception";

    private static String SP_THIRD_LOGIN = "jl_data_third_login";

    private static String SP_TRANSFER_ORDER = "jl_data_transfer_order";

    public static String ACTIVE_UPLOAD;

    public static String ACTIVE;

    public static String EVENT;

    public static String EXCEPTION;

    public static String THIRD_LOGIN;

    public static String TRANSFER_ORDER;

    public static String REAL_REGISTER;

    static {
        // PAY_UPLOAD, ACTIVE and ACTIVE_UPLOAD are set only here; update, save and read never
        // change them.
        PAY_UPLOAD = DOMAIN + "/v1/channel/channelName/payCallbackCheck";
        ACTIVE = DOMAIN + "/v1/active/sdk_active";
        ACTIVE_UPLOAD = DOMAIN + "/v1/channel/channelName/activeCallback";
        EVENT = EVENT_URL;
        EXCEPTION = EXCEPTION_URL;
        THIRD_LOGIN = THIRD_LOGIN_URL;
        TRANSFER_ORDER = TRANSFER_ORDER_URL;
        REAL_REGISTER = REAL_REGISTER_URL;
    }

    private Urls() {

    }

    /**
     * A null or empty value in respond restores the default instead of keeping the current URL, so
     * each call resets all five fields it covers; respond itself must not be null.
     */
    public static void update(ActiveRespond respond) {
        if (!TextUtils.isEmpty(respond.apiEvent)) {
            EVENT = respond.apiEvent;
        } else {
            EVENT = EVENT_URL;
        }
        // EventsApi is given the chosen event URL on every call, whether it comes from respond or
        // is the default.
        EventsApi.setEventUrl(EVENT);
        if (!TextUtils.isEmpty(respond.apiException)) {
            EXCEPTION = respond.apiException;
        } else {
            EXCEPTION = EXCEPTION_URL;
        }
        EventsApi.setExceptionUrl(EXCEPTION);
        if (!TextUtils.isEmpty(respond.apiThirdLogin)) {
            THIRD_LOGIN = respond.apiThirdLogin;
        } else {
            THIRD_LOGIN = THIRD_LOGIN_URL;
        }
        if (!TextUtils.isEmpty(respond.apiTransferOrder)) {
            TRANSFER_ORDER = respond.apiTransferOrder;
        } else {
            TRANSFER_ORDER = TRANSFER_ORDER_URL;
        }
        if (!TextUtils.isEmpty(respond.realRegister)) {
            REAL_REGISTER = respond.realRegister;
        } else {
            REAL_REGISTER = REAL_REGISTER_URL;
        }
    }

    /**
     * Stores EVENT, EXCEPTION, THIRD_LOGIN and TRANSFER_ORDER; apply writes in the background, so
     * the write may still be pending when this returns.
     */
    public static void save(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_URLS, Context.MODE_PRIVATE).edit();
        editor.putString(SP_EVENT, EVENT);
        editor.putString(SP_EXCEPTION, EXCEPTION);
        editor.putString(SP_THIRD_LOGIN, THIRD_LOGIN);
        editor.putString(SP_TRANSFER_ORDER, TRANSFER_ORDER);
        editor.apply();
    }

    /**
     * Keys missing from the preferences fall back to the defaults, so a first launch gets the
     * built-in URLs; this only sets the fields and makes no EventsApi calls.
     */
    public static void read(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_URLS, Context.MODE_PRIVATE);
        EVENT = sp.getString(SP_EVENT, EVENT_URL);
        EXCEPTION = sp.getString(SP_EXCEPTION, EXCEPTION_URL);
        THIRD_LOGIN = sp.getString(SP_THIRD_LOGIN, THIRD_LOGIN_URL);
        TRANSFER_ORDER = sp.getString(SP_TRANSFER_ORDER, TRANSFER_ORDER_URL);
    }
}
