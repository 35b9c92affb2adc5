/*
 * Base broadcast receiver that reads a PushEventType from the "receiverType" extra and a
 * ReceiverInfo from the "receiverInfo" extra, then calls one callback per event type. onReceive is
 * final, so subclasses only override callbacks. The token and error callbacks are abstract; the
 * three message callbacks do nothing by default. A broadcast missing either extra is dropped, and
 * this is logged only when PushUtils.DEBUG is set.
 */
package com.quavatro.cyvozo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quavatro.cyvozo.push.util.PushUtils;
import com.quavatro.cyvozo.push.model.InkePushType;
import com.quavatro.cyvozo.push.model.PushEventType;
import com.quavatro.cyvozo.push.model.ReceiverInfo;

public abstract class InkeBasePushReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        PushEventType receiverType = (PushEventType) intent.getSerializableExtra("receiverType");
        ReceiverInfo info = (ReceiverInfo) intent.getSerializableExtra("receiverInfo");

        // Both extras must be present; a null intent or either null extra ends handling with no
        // callback.
        if (null == receiverType || null == info) {
            if (PushUtils.DEBUG) {
                Log.w("INKEPUSH", "InkeBasePushReceiver-onReceive return：receiverType:" + receiverType + ",receiverInfo:" + info);
            }
            return;
        }
        // Only the event types with a case here reach a callback; any other value is ignored.
        switch (receiverType) {
            case PASSTHROUGH:
                if (PushUtils.DEBUG) {
                    Log.i("INKEPUSH", "[receiver passThrough message]，from：" + info.pushType + ", message：" + info.message);
                }
                // The three message events pass on only pushType and message from ReceiverInfo,
                // along with the receiver's Context.
                onPassThroughPush(context, info.pushType, info.message);
                break;
            case NOTIFY_CLICK:
                if (PushUtils.DEBUG) {
                    Log.i("INKEPUSH", "[receiver notify clicked message]，from：" + info.pushType + ", message：" + info.message);
                }
                onNotificationClick(context, info.pushType, info.message);
                break;
            case NOTIFY_ARRIVED:
                if (PushUtils.DEBUG) {
                    Log.i("INKEPUSH", "[receiver notify arrived message]，from：" + info.pushType + ", message：" + info.message);
                }
                onNotificationArrived(context, info.pushType, info.message);
                break;
            case RECEIVER_TOKEN:
                if (PushUtils.DEBUG) {
                    Log.i("INKEPUSH", "[receiver token]，from：" + info.pushType + ", token：" + info.token);
                }
                // The token and error callbacks get no Context, unlike the message callbacks.
                onReceiveToken(info.pushType, info.token);
                break;
            case ERROR:
                if (PushUtils.DEBUG) {
                    Log.i("INKEPUSH", "[receiver errorCode]，from：" + info.pushType + ", errorCode：" + info.errorCode);
                }
                // Error events pass the numeric errorCode as it arrived.
                onRegisterError(info.pushType, info.errorCode);
                break;
        }

    }

    /**
     * 注册结果（token）回调
     */
    public abstract void onReceiveToken(InkePushType type, String token);

    /**
     * 注册失败回调
     */
    public abstract void onRegisterError(InkePushType pushType, long errorCode);

    /**
     * 透传消息回调
     */
    public void onPassThroughPush(Context context, InkePushType pushType, String message) {
    }

    /**
     * 消息通知到达回调
     */
    public void onNotificationArrived(Context context, InkePushType pushType, String message) {
    }

    /**
     * 消息点击回调
     */
    public void onNotificationClick(Context context, InkePushType pushType, String message) {
    }
}
