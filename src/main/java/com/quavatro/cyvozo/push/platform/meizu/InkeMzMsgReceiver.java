/*
 * Turns Meizu push callbacks into PushHelper calls tagged MEIZUPUSH. Registration results become a
 * token or an error, and notification arrival and clicks forward the message's self-defined
 * content string. The unregister, alias, tag and push-switch status callbacks are empty and ignore
 * their results.
 */
package com.quavatro.cyvozo.push.platform.meizu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.push.PushHelper;
import com.quavatro.cyvozo.push.util.PushUtils;
import com.quavatro.cyvozo.push.model.InkePushType;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class InkeMzMsgReceiver extends MzPushMessageReceiver {

    /**
     * 由Push服务器反馈PushID
     *
     * @param context      应用程序上下文。
     * @param registedInfo 注册结果信息，其中包含平台分配的PushID
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registedInfo) {
        // 获取新的PushID（registedInfo）
        String registerId = registedInfo.getPushId();
        // Only the code "200" counts as success. Any other code is parsed as a number and reported
        // as an error, so a code of "500" becomes error 500.
        if (TextUtils.equals(registedInfo.code, "200")) {
            // 注册成功

            if (PushUtils.DEBUG) {
                Log.d("INKEPUSH", "InkeMzMsgReceiver onRegisterStatus is call. " + "pushId: " + registerId);
            }
            // The push ID is forwarded without an empty check.
            PushHelper.getInstance().onReceiveToken(InkePushType.MEIZUPUSH, registerId);

        } else {
            // onErrorResponse takes a long, so the string code is converted first.
            PushHelper.getInstance().onErrorResponse(InkePushType.MEIZUPUSH, Long.valueOf(registedInfo.code).longValue());
        }
    }

    /**
     * Empty: unregister results are neither logged nor reported.
     */
    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus status) {
    }


    /**
     * 通知栏消息到达事件。
     *
     * @param context 应用程序上下文。
     * @param message 消息。
     */
    @Override
    public void onNotificationArrived(Context context, MzPushMessage message) {
        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "InkeMzMsgReceiver onNotificationMessageArrived is called. " + message.toString());
        }
        if (context == null) {
            return;
        }

        // Forwards only the self-defined content string; an event with a null context is dropped.
        PushHelper.getInstance().onNotifyArrived(context, message.getSelfDefineContentString(), InkePushType.MEIZUPUSH);
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus status) {
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage message) {
        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "onNotificationMessageClicked is called. " + message.toString());
        }
        if (context == null) {
            return;
        }
        // Same payload as on arrival, but reported through onNotifyClick instead of
        // onNotifyArrived.
        PushHelper.getInstance().onNotifyClick(context, message.getSelfDefineContentString(), InkePushType.MEIZUPUSH);

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus status) {
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

    }
}
