/* Stand-in for the JVerification SDK (cn.jiguang.verifysdk.api, not served): events of the auth page. */
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int code, String msg);
}
