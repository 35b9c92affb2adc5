/*
 * Ties push setup to the app and user lifecycle. onCreate registers the task-id store and the push
 * receivers, and onPostCreate initializes push and hooks logout so the user is unregistered.
 * onLogin registers the current push tokens for the logged-in user.
 */
package com.quavatro.cyvozo.business.push;

import android.app.Application;

import com.quavatro.cyvozo.business.push.passthrough.PushTaskRecord;
import com.quavatro.cyvozo.business.push.receiver.PushReceiverManager;
import com.quavatro.cyvozo.business.push.registation.RegisterManager;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.user.UserListener;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.push.InkePushManage;
import com.quavatro.cyvozo.storage.StorageManager;

public class PushAppComponent extends LifeCycleComponent {

    @Override
    public void onCreate(Application app) {
        super.onCreate(app);
        StorageManager.register(PushTaskRecord.taskIdStore);
        PushReceiverManager.register();
    }

    @Override
    public void onPostCreate(Application app) {
        super.onPostCreate(app);
        PushInitializer.init(app);
        AppLogger.info("[push component] 进程启动注册推送服务");
        // Registered once per onPostCreate call. The user id is read when logout fires, and only
        // ids above zero are unregistered.
        UserManager.getInstance().addListener(new UserListener() {
            @Override
            public void onLogout() {
                super.onLogout();
                AppLogger.info("[push component] 用户退出登陆, 取消注册推送服务");
                int userId = UserManager.getInstance().getUserId();
                if (userId > 0) {
                    RegisterManager.unregister(userId);
                }

            }
        });
    }

    /**
     * The component center's login, which reaches HttpAppModule first, so the requests carry the new session.
     */
    @Override
    public void onLogin() {
        super.onLogin();
        AppLogger.info("[push component] 登陆成功注册推送服务");
        // Registers the general push token together with its type, then the separate token from
        // getJPushToken.
        RegisterManager.register(InkePushManage.getPushToken(), InkePushManage.getPushType());
        RegisterManager.registerJPush(InkePushManage.getJPushToken());
    }
}
