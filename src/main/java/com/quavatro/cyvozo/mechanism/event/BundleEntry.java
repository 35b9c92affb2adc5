package com.quavatro.cyvozo.mechanism.event;

import android.os.Bundle;

/**
 * A keyed bundle posted on the EventBus, e.g. key "get_weixin_code" with WeChat's auth response
 * (null extras when the auth failed).
 */
public class BundleEntry {
    public String key;
    public Bundle extras;

    public BundleEntry(String key, Bundle extras) {
        this.key = key;
        this.extras = extras;
    }
}
