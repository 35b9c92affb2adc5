/* Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served): result of tag subscription; the app reads nothing of it. */
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
