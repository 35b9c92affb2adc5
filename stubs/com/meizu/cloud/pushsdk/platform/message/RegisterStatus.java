/* Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served): result of register, with the push ID. */
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus {
    public String code;
    private String pushId;

    public String getPushId() {
        return pushId;
    }
}
