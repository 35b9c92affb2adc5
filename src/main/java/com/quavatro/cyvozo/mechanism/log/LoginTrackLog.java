/*
 * Builds login-flow tracking records (page open, button click, third-party and phone
 * authorization, final result) and hands each to the shared Trackers instance; the two result
 * methods also report to UmengEventReporter. Integer codes are turned into strings before sending.
 * Only the page-open record can be delayed: it waits, through a listener registered on
 * AppInfoManager, until an smid value exists.
 */
package com.quavatro.cyvozo.mechanism.log;

import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.analytics2.UmengEventReporter;
import com.quavatro.cyvozo.mechanism.appinfo.AppInfoManager;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLoginAuthPhone;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLoginAuthThird;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLoginClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLoginOpen;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLoginResult;
import com.quavatro.cyvozo.tracker.Trackers;

/**
 * 登录打点管理类
 */
public class LoginTrackLog {
    /**
     * 登录页打点
     */
    public static void trackLoginOpen(String get, String enter) {
        // Final so the anonymous listener below can capture the record and send it later.
        final TrackLoginOpen open = new TrackLoginOpen();
        open.get = get;
        open.enter = enter;
        String smid = AppInfoManager.getInstance().getSmid();
        // The listener sends the captured record once, then unregisters itself so a later smid
        // change does not send it again.
        AppInfoManager.SmidChangeListener listener = new AppInfoManager.SmidChangeListener() {
            @Override
            public void onSmidChanged() {
                Trackers.getInstance().sendTrackData(open);
                AppInfoManager.getInstance().removeOnSmidChangeListener();
            }
        };
        // smid为空时等其生成后再发送
        if (TextUtils.isEmpty(smid)) {
            // Nothing is sent now; the record goes out only when AppInfoManager calls
            // onSmidChanged.
            AppInfoManager.getInstance().setOnSmidChangeListener(listener);
        } else {
            Trackers.getInstance().sendTrackData(open);
        }
    }

    /**
     * 登录结果打点
     */
    public static void trackLoginResult(String platform, int is_new, int errcode, String errmsg, String enter) {
        TrackLoginResult result = new TrackLoginResult();
        // String.valueOf turns the ints into text, for example errcode -1 becomes "-1" and is_new
        // 0 becomes "0".
        result.errcode = String.valueOf(errcode);
        result.errmsg = errmsg;
        result.is_new = String.valueOf(is_new);
        result.platform = platform;
        result.enter = enter;
        Trackers.getInstance().sendTrackData(result);

        // The same outcome is reported a second time to UmengEventReporter, this time with the raw
        // int codes.
        UmengEventReporter.reportLogin(platform, is_new, errcode, enter);
    }

    public static void trackLoginResultWithGroup(String platform, int is_new, int errcode, String errmsg, String enter, String group) {
        TrackLoginResult result = new TrackLoginResult();
        result.errcode = String.valueOf(errcode);
        result.errmsg = errmsg;
        result.is_new = String.valueOf(is_new);
        result.platform = platform;
        result.enter = enter;
        // Same record as trackLoginResult, plus the group field.
        result.group = group;
        Trackers.getInstance().sendTrackData(result);

        // Here the fourth argument to reportLogin is errmsg, whereas trackLoginResult passes enter
        // in that position.
        UmengEventReporter.reportLogin(platform, is_new, errcode, errmsg);

    }

    /**
     * 第三方授权登录失败打点
     */
    public static void trackThirdAuthFailure(String platform, int errcode, String errmsg, String enter) {
        // The failure message is written to the Android error log before the record is sent.
        Log.e("第三方授权", "doComplete: 登录失败" + errmsg);
        TrackLoginAuthThird auth = new TrackLoginAuthThird();
        auth.errmsg = errmsg;
        auth.platform = platform;
        auth.errcode = String.valueOf(errcode);
        auth.enter = enter;
        Trackers.getInstance().sendTrackData(auth);
    }

    /**
     * 手机授权登录结果打点
     */
    public static void trackPhoneAuth(String errcode, String errmsg) {
        TrackLoginAuthPhone auth = new TrackLoginAuthPhone();
        auth.errcode = errcode;
        auth.errmsg = errmsg;
        Trackers.getInstance().sendTrackData(auth);
    }

    /**
     * Variant of trackPhoneAuth that also fills enter; errcode already arrives as a string, so no
     * conversion is done.
     */
    public static void trackPhoneAuthWithEnter(String errcode, String errmsg, String enter) {
        TrackLoginAuthPhone auth = new TrackLoginAuthPhone();
        auth.errcode = errcode;
        auth.errmsg = errmsg;
        auth.enter = enter;
        Trackers.getInstance().sendTrackData(auth);
    }

    /**
     * 登录按钮点击打点
     */
    public static void trackLoginClick(String platform) {
        TrackLoginClick click = new TrackLoginClick();
        click.platform = platform;
        Trackers.getInstance().sendTrackData(click);
    }

}
