/*
 * Keeps one process-wide push state that picks a vendor push service for the device, starts an
 * optional separate JPush channel, and turns push events into app broadcasts. init stores the
 * application context and config and then runs registration: JPush is started first if the config
 * enables it, then a fixed priority list of vendor types is walked and the first one that is
 * enabled and matches the device brand is registered. The vendor channel is tracked by registered,
 * pushType and platform, and JPush by jpushRegistered and jpushPlatform. The on* methods save
 * tokens where needed, wrap their arguments in a ReceiverInfo and pass it to
 * PushUtils.sendReceiverBroadcast. init must run first, because context stays null until it does.
 */
package com.quavatro.cyvozo.push;

import android.content.Context;
import android.util.Log;

import com.quavatro.cyvozo.push.util.PushUtils;
import com.quavatro.cyvozo.push.model.InkePushType;
import com.quavatro.cyvozo.push.model.PushEventType;
import com.quavatro.cyvozo.push.model.ReceiverInfo;
import com.quavatro.cyvozo.push.platform.PushPlatform;
import com.quavatro.cyvozo.push.platform.hms.HmsPushPlatform;
import com.quavatro.cyvozo.push.platform.jpush.JPushPlatform;
import com.quavatro.cyvozo.push.platform.meizu.MeizuPushPlatform;
import com.quavatro.cyvozo.push.platform.oppo.OppoPushPlatform;
import com.quavatro.cyvozo.push.platform.vivo.VivoPushPlatform;
import com.quavatro.cyvozo.push.platform.xiaomi.MiPushPlatform;

import java.util.ArrayList;

/**
 * Push的操作类
 */

public class PushHelper {

    /**
     * True after switchPlatform has registered a vendor platform; unregister clears it, and
     * switchPlatform and onErrorResponse read it.
     */
    private boolean registered = false;

    /**
     * Set when JPush registration runs; nothing in this class resets it, so JPush errors are still
     * broadcast after unregister.
     */
    private boolean jpushRegistered = false;

    /**
     * Holds the last vendor type only, because switchPlatform never stores JPUSH here;
     * unregister(false) resets it to null.
     */
    private InkePushType pushType;

    /**
     * The vendor token and the JPush token are kept apart so that both channels can hold a token
     * at once.
     */
    private String token;
    private String jpushToken;

    private Context context;

    private InkePushConfig config;

    private PushPlatform platform;

    private PushPlatform jpushPlatform;

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily, and JVM class initialisation creates it once even across threads.
     */
    private static class SingletonHolder {
        static PushHelper instance = new PushHelper();
    }

    private PushHelper() {
    }

    public static PushHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 初始化Push
     */
    public void init(Context context, InkePushConfig config) {
        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "InkePushHelper init, config: " + config);
        }

        if (context == null || config == null) {
            Log.d("INKEPUSH", "InkePushHelper init fail, Null parameters, context=" + context + ", config=" + config);
            return;
        }

        // The singleton outlives any Activity, so only the application context is kept.
        this.context = context.getApplicationContext();
        this.config = config;

        // 注册推送
        registerPush();
    }

    /**
     * 注册push
     */
    private void registerPush() {
        // Both fields are set only by init, so this fires if registration runs before init has
        // succeeded.
        if (context == null || config == null) {
            Log.e("INKEPUSH", "InkePushHelper init(Context, InkePushConfig) method not call previously.");
            return;
        }

        // 极光推送单独注册
        if (isJpushEnabled(config)) {
            // JPush is started before the vendor choice and does not depend on it, so a device
            // with no matching vendor type still gets JPush.
            switchPlatform(InkePushType.JPUSH);
        }

        // 找出支持并优先的推送类型
        InkePushType prefer = chooseSupportedPushType(config);

        // A null result means no enabled vendor type matched the brand; any JPush registration
        // made above stays active.
        if (prefer == null) {
            if (PushUtils.DEBUG) {
                Log.i("INKEPUSH", "InkePushHelper device is not support push: mi\u3001huawei\u3001meizu\u3001oppo\u3001vivo");
            }
            return;
        }

        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "InkePushHelper register, prefer push type: " + prefer);
        }

        // 切到目标推送
        switchPlatform(prefer);
    }

    /**
     * 解除绑定，注销推送
     *
     * @param unbindToken false: 注销后清除当前推送类型
     */
    public void unregister(boolean unbindToken) {
        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "InkePushHelper unregister, unbind token: " + unbindToken);
        }

        // 未注册推送
        if (!registered) {
            Log.e("INKEPUSH", "InkePushHelper is not registered previously, return true directly.");
            return;
        }

        // 注销推送
        registered = false;
        // With unbindToken true, pushType is left unchanged, so getPushType still reports the last
        // vendor type after unregistering.
        platform.unregister(context);

        // 清除推送类型
        if (!unbindToken) {
            pushType = null;
            return;
        }

        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "InkePushHelper Push type after unregister is " + pushType);
        }
    }

    /**
     * 切到指定的推送服务
     */
    private void switchPlatform(InkePushType pushType) {
        // 如果目标和当前一致，则不变
        if (this.pushType == pushType && registered) {
            Log.e("INKEPUSH", "InkePushHelper Push type " + pushType + " no change, return. ");
            return;
        }

        // 切到别的推送
        if (platform != null) {
            Log.e("INKEPUSH", platform.getPushType() + "InkePushHelper push already exists, unregister it and change to " + pushType + " push.");
            platform.unregister(context);
        }

        // JPush is stored in its own field, so pushType keeps the vendor type even when this call
        // starts JPush.
        if(pushType!=InkePushType.JPUSH){
            this.pushType = pushType;
        }
        // 切到要使用的推送
        switch (pushType) {
            case MIPUSH:
                platform = new MiPushPlatform();
                break;
            case OPPOPUSH:
                platform = new OppoPushPlatform();
                break;
            case VIVOPUSH:
                platform = new VivoPushPlatform();
                break;
            case MEIZUPUSH:
                platform = new MeizuPushPlatform();
                break;
            case HMSPUSH:
                platform = new HmsPushPlatform();
                break;
            case JPUSH:
                jpushPlatform = new JPushPlatform();
                break;
            default:
                break;
        }

        // Both fields are checked separately, so each call registers every platform object that is
        // currently set, not only the one just created.
        if (platform != null) {
            registered = true;
            platform.register(context, config);
        }
        if (jpushPlatform != null) {
            jpushRegistered = true;
            jpushPlatform.register(context, config);
        }
    }

    /**
     * 接收到Push的token时调用
     */
    public void onReceiveToken(InkePushType via, String token) {
        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "InkePushHelper onReceiveToken: " + via + " - " + token);
        }

        // 保存token
        if (via == InkePushType.JPUSH) {
            jpushToken = token;
        } else {
            this.token = token;
        }

        // 封装回调对象
        ReceiverInfo receiver = new ReceiverInfo(via);
        receiver.token = token;
        // sendReceiverBroadcast drops the event if context is still null, that is, before init.
        PushUtils.sendReceiverBroadcast(context, PushEventType.RECEIVER_TOKEN, receiver);
    }

    /**
     * 接收到推送平台的错误码消息时调用
     */
    public void onErrorResponse(InkePushType via, long errorCode) {
        Log.e("INKEPUSH", "InkePushHelper onErrorResponse: " + via + " - " + errorCode);

        // 未注册推送
        if (via == InkePushType.JPUSH ? !jpushRegistered : !registered) {
            Log.e("INKEPUSH", "InkePushHelper is not registered, abort error response action.");
            return;
        }

        // 封装回调对象
        ReceiverInfo receiver = new ReceiverInfo(via);
        receiver.errorCode = errorCode;
        PushUtils.sendReceiverBroadcast(context, PushEventType.ERROR, receiver);
    }

    /**
     * 透传事件，接收 Native Push 消息时，用 from 区分不同消息来源。
     */
    public void onPassThrough(Context context, String message, InkePushType from) {
        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "InkePushHelper [receiver passThrough message]，from：" + from + ", message：" + message);
        }

        // 封装回调对象
        ReceiverInfo receiver = new ReceiverInfo(from);
        receiver.message = message;
        PushUtils.sendReceiverBroadcast(context, PushEventType.PASSTHROUGH, receiver);
    }

    /**
     * 通知点击事件。接收 Native Push 消息时，用 from 区分不同消息来源。
     */
    public void onNotifyClick(Context context, String message, InkePushType from) {
        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "InkePushHelper [receiver notify click message]，from：" + from + ", message：" + message);
        }

        // 封装回调对象
        ReceiverInfo receiver = new ReceiverInfo(from);
        receiver.message = message;
        PushUtils.sendReceiverBroadcast(context, PushEventType.NOTIFY_CLICK, receiver);
    }

    /**
     * 通知到达事件。
     */
    public void onNotifyArrived(Context context, String message, InkePushType from) {
        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "InkePushHelper [receiver notify arrived message]，from：" + from + ", message：" + message);
        }

        // 封装回调对象
        ReceiverInfo receiver = new ReceiverInfo(from);
        receiver.message = message;
        PushUtils.sendReceiverBroadcast(context, PushEventType.NOTIFY_ARRIVED, receiver);
    }

    /**
     * 找出支持并优先的推送类型
     */
    private InkePushType chooseSupportedPushType(InkePushConfig config) {
        // 顺序为优先级，找支持的
        InkePushType[] all = new InkePushType[]{
                InkePushType.MIPUSH,
                InkePushType.HMSPUSH,
                InkePushType.MEIZUPUSH,
                InkePushType.OPPOPUSH,
                InkePushType.VIVOPUSH};

        // 将jpush过滤
        ArrayList<InkePushType> enabledPushTypes = config.getEnabledPushTypes();
        for (InkePushType supportType : all) {
            // 不在配置启用的推送名单里则跳过
            if (!enabledPushTypes.contains(supportType)) {
                continue;
            }

            if (PushUtils.isPushSupported(supportType, config)) {
                return supportType;
            }
        }

        return null;
    }

    /**
     * 是否使用极光推送
     */
    private boolean isJpushEnabled(InkePushConfig config) {
        return config.getEnabledPushTypes().contains(InkePushType.JPUSH);
    }

    public InkePushType getPushType() {
        return pushType;
    }

    public String getToken() {
        return token;
    }

    public String getJpushToken() {
        return jpushToken;
    }

    public InkePushConfig getConfig() {
        return config;
    }
}
