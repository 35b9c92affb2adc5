/* Stand-in for the JVerification SDK (cn.jiguang.verifysdk.api, not served): result listener of one-key login. */
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
