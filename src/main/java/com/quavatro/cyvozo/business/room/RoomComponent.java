/*
 * Connects the room module to the lifecycle callbacks of LifeCycleComponent. onAttach registers
 * room implementations with ServiceCenter and onCreate initializes the room VIP manager.
 * onAppReady fetches game room settings, loads the MX switch for an already logged-in user and
 * points Zego at a configured audio domain, and onLogin loads the MX switch after a fresh login.
 */
package com.quavatro.cyvozo.business.room;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.galleza.common.network.domain.DomainManager;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.room.model.AdminManagerImpl;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.vip.RoomVipManager;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.creator.CurrentCreatorProvider;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.zego.zegoliveroom.ZegoLiveRoom;

/**
 * 直播间模块 Component
 */
public class RoomComponent extends LifeCycleComponent {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Method references are registered rather than instances, so no room singleton is touched
        // at this point.
        ServiceCenter.register(CurrentCreatorProvider.class, RoomManager::ins);
        ServiceCenter.register(com.quavatro.cyvozo.mechanism.AdminManager.class, AdminManagerImpl::getInstance);
    }

    @Override
    public void onCreate(Application app) {
        super.onCreate(app);
        RoomVipManager.INSTANCE.init();
    }

    @Override
    public void onAppReady(Application app) {
        super.onAppReady(app);
        // These steps come before the domain check, so the game settings request and the MX switch
        // load happen even when no domain is available.
        GameRoomManager.INSTANCE.requestGameRoomSetting();
        if (UserManager.getInstance().isLogin()) {
            AppLogger.debug("RoomComponent-onAppReady-setUID:" + UserManager.getInstance().getUid());
            MxManager.getInstance().loadSwitch();
        }
        if (!DomainManager.getInstance().domainAvailable()) {
            return;
        }
        String zegoAudioDomain = DomainManager.getInstance().getDomainForKey("ZegoAudioDomain");
        // An empty or missing ZegoAudioDomain entry leaves ZegoLiveRoom.setConfig uncalled; on
        // test servers a toast shows which domain was set.
        if (!TextUtils.isEmpty(zegoAudioDomain)) {
            ZegoLiveRoom.setConfig(zegoAudioDomain);
            AppLogger.debug("RoomComponent-onAppReady- ZegoLiveRoom.setConfig-zego:" + zegoAudioDomain);
            if (ChannelConfig.isTestServer()) {
                ToastUtils.show("设置zego的域名:" + zegoAudioDomain);
            }
        }

    }

    @Override
    public void onLogin() {
        super.onLogin();
        if (UserManager.getInstance().isLogin()) {
            AppLogger.debug("RoomComponent-onLogin-setUID:" + UserManager.getInstance().getUid());
            MxManager.getInstance().loadSwitch();
        }
    }
}
