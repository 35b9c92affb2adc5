/*
 * Base for one push channel. register and unregister are the public entry points and only forward
 * to the onRegister and onUnregister hooks that each subclass implements, while getPushType names
 * the channel.
 */
package com.quavatro.cyvozo.push.platform;

import android.content.Context;

import com.quavatro.cyvozo.push.InkePushConfig;
import com.quavatro.cyvozo.push.model.InkePushType;

public abstract class PushPlatform {


    public void register(Context context, InkePushConfig config) {
        onRegister(context, config);
    }

    public void unregister(Context context) {
        onUnregister(context);
    }


    abstract public InkePushType getPushType();

    abstract public void onUnregister(Context context);

    abstract public void onRegister(Context context, InkePushConfig config);


}
