package com.quavatro.cyvozo.business.push.registation;

import android.text.TextUtils;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.push.model.InkePushType;

/**
 * Tells the app server which push token reaches the signed-in user (vendor channel and JPush,
 * on every login) and drops it again at logout. Failures are only logged; the next login sends
 * the tokens again.
 */
public class RegisterManager {

    /** Vendor push token (Xiaomi, Huawei, OPPO, vivo, Meizu or JPush); an empty token is not sent. */
    public static void register(String token, InkePushType pushType) {
        if (TextUtils.isEmpty(token) || pushType == null) {
            return;
        }
        RegisterParam param = new RegisterParam();
        param.token = token;
        param.push_type = pushType.getName();
        send(param, "register " + pushType.getName());
    }

    /** The JPush registration id, sent besides the vendor token. */
    public static void registerJPush(String token) {
        register(token, InkePushType.JPUSH);
    }

    /** The user (uid) no longer gets pushes on this device. */
    public static void unregister(int uid) {
        if (uid <= 0) {
            return;
        }
        UnregisterParam param = new UnregisterParam();
        param.uid = uid;
        send(param, "unregister " + uid);
    }

    private static void send(ParamEntity param, final String what) {
        RxHttp.requestPost(param, new ModelHttpResponse<>(BaseModel.class), null, (byte) 0)
                .subscribe(response -> {
                    if (response == null || !response.isSuccess()) {
                        AppLogger.error("[push register] " + what + " refused: "
                                + (response != null ? response.getErrorCode() : -1));
                    }
                }, error -> AppLogger.error("[push register] " + what + " failed: " + error.getMessage()));
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/push/register", needSession = true, builder = InkeDefaultURLBuilder.class)
    static class RegisterParam extends ParamEntity {
        String token;
        String push_type;
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/push/unregister", needSession = true, builder = InkeDefaultURLBuilder.class)
    static class UnregisterParam extends ParamEntity {
        int uid;
    }
}
