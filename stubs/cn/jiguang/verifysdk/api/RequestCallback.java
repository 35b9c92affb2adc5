/* Stand-in for the JVerification SDK (cn.jiguang.verifysdk.api, not served): result callback of init. */
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T msg);
}
