/*
 * Stand-in for the JVerification SDK (cn.jiguang.verifysdk.api, not served): carrier one-key login.
 * It never signs anyone in: init reports failure, isInitSuccess and checkVerifyEnable answer false,
 * and loginAuth answers with a failure result.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {
    private static final int CODE_NOT_AVAILABLE = -1;
    private static final String MSG_NOT_AVAILABLE = "JVerification is not available";

    public static void setDebugMode(boolean enable) {
    }

    public static void init(Context context, RequestCallback<String> callback) {
        if (callback != null) {
            callback.onResult(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE);
        }
    }

    public static boolean isInitSuccess() {
        return false;
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener,
                                 AuthPageEventListener eventListener) {
        if (listener != null) {
            // Content and operator are non-null: Kotlin listeners declare them as String.
            listener.onResult(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE, "");
        }
    }

    public static void dismissLoginAuthActivity() {
    }
}
