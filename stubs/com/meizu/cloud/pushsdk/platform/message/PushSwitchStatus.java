/* Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served): result of push switch; the app reads nothing of it. */
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {
}
