/* Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served): result of unregister; the app reads nothing of it. */
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}
