/*
 * Sends analytics events to Umeng through MobclickAgent.onEventObject, with one public static
 * method per event id such as basic_install, login_success or charge_failure. Every sender gets a
 * fresh map from buildCommonParams holding uid, cv, imei and a formatted datetime, and adds its
 * own fields. It then stores a JSON copy of the whole map under "data" and removes datetime before
 * sending, so the timestamp travels only inside that JSON string. The cv and imei values are
 * cached in static fields after the first non-empty read from the HTTP common headers, while uid
 * is read again for every event.
 */
package com.quavatro.cyvozo.analytics2;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.date.DateUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.http.HttpClient;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UmengEventReporter {

    /**
     * getUid rewrites this on every event, so it only holds the last value read.
     */
    private static String cachedUid = "";
    /**
     * Stays empty or null until the cv header yields a non-empty value, which is then reused for
     * the rest of the process.
     */
    private static String cachedCv = "";
    /**
     * Follows the same caching rule as cachedCv, filled from the imei header.
     */
    private static String cachedImei = "";


    /**
     * 账号系统
     */

    /**
     * 安装 basic_install
     * 打开 basic_startup
     */

    /**
     * 安装 basic_install
     */
    public static void reportInstall() {
        Map<String, Object> params = buildCommonParams();
        // Serialized before datetime is removed, so "data" carries uid, cv, imei and datetime
        // while the top-level params keep only the first three.
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(ContextUtils.getContext(), "basic_install", params);
    }

    /**
     * 打开 basic_startup
     */
    public static void reportStartup() {
        Map<String, Object> params = buildCommonParams();
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(ContextUtils.getContext(), "basic_startup", params);
    }

    /**
     * 登录 login_success        login_failure
     */
    public static void reportLogin(String platform, int first_login, int errcode, String errmsg) {
        // Only errcode 0 counts as success; any other value, negative ones included, goes to the
        // failure event with the code and message.
        if (errcode == 0) {
            reportLoginSuccess(platform, first_login);
        } else {
            reportLoginFailure(platform, errcode, errmsg);
        }
    }

    private static void reportLoginSuccess(String platform, int first_login) {
        Map<String, Object> params = buildCommonParams();
        params.put("platform", platform);
        // Sent as a string, e.g. first_login 1 becomes "1".
        params.put("first_login", first_login + "");
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(ContextUtils.getContext(), "login_success", params);
    }

    private static void reportLoginFailure(String platform, int errcode, String errmsg) {
        Map<String, Object> params = buildCommonParams();
        params.put("platform", platform);
        // Code and message are joined with an underscore, e.g. 401 and "denied" give "401_denied";
        // a null message appears as "null".
        params.put("err", errcode + "_" + errmsg);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(ContextUtils.getContext(), "login_failure", params);
    }

    /**
     * 直播间系统
     */

    /**
     * 进入 enter_room_success
     * 创建 create_room_success
     * 离开 leave_room_from_back
     */

    /**
     * 进入房间成功 enter_room_success
     */
    public static void reportEnterRoom(String rid, String from) {
        Map<String, Object> params = buildCommonParams();
        params.put("rid", rid);
        params.put("from", from);
        // The entry source is also written to the app log before the event is built.
        AppLogger.info("enter from umeng: " + from);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(ContextUtils.getContext(), "enter_room_success", params);
    }

    /**
     * 创建房间成功 create_room_success
     */

    public static void reportCreateRoom(String rid, String from) {
        Map<String, Object> params = buildCommonParams();
        params.put("rid", rid);
        params.put("from", from);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(ContextUtils.getContext(), "create_room_success", params);
    }

    /**
     * 离开房间（从后台离开）leave_room_from_back
     */
    public static void reportLeaveRoomFromBack(String rid) {
        Map<String, Object> params = buildCommonParams();
        params.put("rid", rid);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(ContextUtils.getContext(), "leave_room_from_back", params);
    }

    /**
     * 财产系统
     */

    /**
     * 送礼物 send_gift_success
     * 送礼物失败 send_gift_failure
     * 充值成功 charge_success
     * 充值失败 charge_failure
     */

    /**
     * 送礼成功 send_gift_success
     */
    public static void reportSendGiftSuccess(JSONObject gift) {
        // A null gift skips the event entirely.
        if (null == gift) {
            return;
        }
        Map<String, Object> params = buildCommonParams();
        // optInt returns 0 when the gift has no usable id, so giftid is then "0".
        params.put("giftid", gift.optInt("id") + "");
        // The room id comes from the current ClubManager room at call time, not from the caller.
        params.put("rid", ClubManager.getInstance().getRoomId());
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(ContextUtils.getContext(), "send_gift_success", params);
    }

    /**
     * 送礼失败 send_gift_failure
     */
    public static void reportSendGiftFailure(JSONObject gift, String errCode, String errMessage) {
        if (null == gift) {
            return;
        }
        Map<String, Object> params = buildCommonParams();
        params.put("giftid", gift.optInt("id") + "");
        params.put("rid", ClubManager.getInstance().getRoomId());
        // Uses the same underscore format as login failures; a null part reads "null".
        params.put("err", errCode + "_" + errMessage);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(ContextUtils.getContext(), "send_gift_failure", params);
    }

    /**
     * 大厅分享 share_to_hall
     */
    public static void reportShareToHall(String rid, String result, String err) {
        Map<String, Object> params = buildCommonParams();
        params.put("rid", rid);
        params.put("result", result);
        // TextUtils.isEmpty treats null and "" alike, so neither adds an err key.
        if (!TextUtils.isEmpty(err)) {
            params.put("err", err);
        }
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(ContextUtils.getContext(), "share_to_hall", params);
    }

    /**
     * 申请上麦   apply_mic
     */
    public static void reportApplyMic(String rid) {
        Map<String, Object> params = buildCommonParams();
        params.put("rid", rid);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(ContextUtils.getContext(), "apply_mic", params);
    }

    /**
     * 房间内公屏发消息   room_chat
     */
    public static void reportRoomChat(String rid) {
        Map<String, Object> params = buildCommonParams();
        params.put("rid", rid);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(ContextUtils.getContext(), "room_chat", params);
    }

    /**
     * 发送私信     private_chat
     */
    public static void reportPrivateChat(String to) {
        Map<String, Object> params = buildCommonParams();
        params.put("to", to);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(ContextUtils.getContext(), "private_chat", params);
    }

    /**
     * 分享      share
     */
    public static void reportShare(String share_platform, String rid) {
        Map<String, Object> params = buildCommonParams();
        params.put("platform", share_platform);
        params.put("rid", rid);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(ContextUtils.getContext(), "share", params);
    }


    /**
     * A JSON log (JsonTrackLog): the JSON's fields go out as params of the "json_log" event.
     */
    public static void reportJson(JSONObject json) {
        // Sends the JSON fields with neither page nor tab.
        reportJsonWithParams(json, null, null);
    }

    /**
     * Like reportJson, plus "page" and "tab" when they are given.
     */
    public static void reportJsonWithParams(JSONObject json, String page, String tab) {
        Map<String, Object> params = buildCommonParams();
        if (json != null) {
            // Each top-level JSON key becomes its own param, with its value turned into text by
            // String.valueOf, so numbers and nested objects arrive as strings.
            java.util.Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Put after the common params, so a JSON key named uid, cv or imei replaces that
                // value, a key named datetime is removed below, and one named data is overwritten.
                params.put(key, String.valueOf(json.opt(key)));
            }
        }
        // Only null skips page and tab; an empty string is still sent.
        if (page != null) {
            params.put("page", page);
        }
        if (tab != null) {
            params.put("tab", tab);
        }
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(ContextUtils.getContext(), "json_log", params);
    }

    /**
     * 通用参数
     *
     * @return map
     */
    private static Map<String, Object> buildCommonParams() {
        // A new map is made per call, so each sender can add and remove keys without touching
        // other events.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", getUid());
        map.put("cv", getCv());
        map.put("imei", getImei());
        map.put("datetime", currentDateTime());
        return map;
    }

    private static String currentDateTime() {
        return DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }


    /**
     * 充值成功 charge_success
     */

    public static void reportChargeSuccess(String app_product_id, String payment_channel) {
        Map<String, Object> params = buildCommonParams();
        // The payment channel goes under the same platform key that the login and share events
        // use.
        params.put("platform", payment_channel);
        params.put("app_product_id", app_product_id);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(ContextUtils.getContext(), "charge_success", params);
    }


    /**
     * 充值失败 charge_failure
     */

    public static void reportChargeFailure(String app_product_id, String payment_channel, String errCode, String errMessage) {
        Map<String, Object> params = buildCommonParams();
        params.put("platform", payment_channel);
        params.put("app_product_id", app_product_id);
        params.put("err", errCode + "_" + errMessage);
        params.put("data", SafeJsonUtils.toJson(params));
        params.remove("datetime");
        MobclickAgent.onEventObject(ContextUtils.getContext(), "charge_failure", params);
    }


    private static String getUid() {
        // Read on every call, so a login, logout or switch of account shows in the next event.
        cachedUid = UserManager.getInstance().getUid() + "";
        // An empty uid string is reported as "0".
        return TextUtils.isEmpty(cachedUid) ? "0" : cachedUid;
    }

    private static String getCv() {
        if (!TextUtils.isEmpty(cachedCv)) return cachedCv;
        // When no non-empty cv comes back, "0" is sent and the cache stays empty, so the next call
        // reads the headers again.
        cachedCv = HttpClient.getInstance().getCommonHeaders().get("cv");
        return TextUtils.isEmpty(cachedCv) ? "0" : cachedCv;
    }

    private static String getImei() {
        if (!TextUtils.isEmpty(cachedImei)) return cachedImei;
        // Follows the same retry rule as cv: "0" is reported until a non-empty imei has been read
        // once.
        cachedImei = HttpClient.getInstance().getCommonHeaders().get("imei");
        return TextUtils.isEmpty(cachedImei) ? "0" : cachedImei;
    }
}
