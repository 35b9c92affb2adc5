/*
 * Receives Huawei pass-through messages and tokens and forwards both to PushHelper tagged HMSPUSH,
 * ignoring calls that arrive without a context.
 */
package com.quavatro.cyvozo.push.platform.hms;

import android.content.Context;

import com.huawei.hms.support.api.push.PushReceiver;
import com.quavatro.cyvozo.push.PushHelper;
import com.quavatro.cyvozo.push.model.InkePushType;

import java.nio.charset.Charset;

public class InkeHmsMsgReceiver extends PushReceiver {
    @Override
    public void onPushMsg(Context context, byte[] bytes, String s) {
        if (context == null) {
            return;
        }

        // The payload bytes are decoded as UTF-8 before they are passed on as pass-through text.
        String data = new String(bytes, Charset.forName("UTF-8"));
        PushHelper.getInstance().onPassThrough(context, data, InkePushType.HMSPUSH);
    }

    @Override
    public void onToken(Context context, String s) {
        if (context == null) {
            return;
        }
        // The token is forwarded without any empty check.
        PushHelper.getInstance().onReceiveToken(InkePushType.HMSPUSH, s);
    }
}
