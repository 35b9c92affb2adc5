/*
 * Keeps a feature switch fetched by loadSwitch and a per-user stored flag about a popup.
 * loadSwitch sets switchOn from the response and posts an EmptyModel on the default EventBus when
 * the switch is on and the stored flag is still false. markPopShown sets that flag to true, after
 * which later loads no longer post. The flag key ends with the current uid, so each account on the
 * device has its own flag.
 */
package com.quavatro.cyvozo.business.room;

import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.business.room.event.EmptyModel;
import com.quavatro.cyvozo.business.room.model.MxNetManager;
import com.quavatro.cyvozo.business.room.model.entity.MxSwitchModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import de.greenrobot.event.EventBus;
import rx.functions.Action1;

/**
 * MX管理类
 */
public class MxManager {
    private boolean switchOn = false;

    private MxManager() {

    }

    /**
     * Holder class: the single instance is created on the first getInstance call, during class
     * initialization.
     */
    private static class MxManagerHolder {
        private static final MxManager instance = new MxManager();
    }

    public static MxManager getInstance() {
        return MxManagerHolder.instance;
    }

    /**
     * 登录后查询开关
     */
    public void loadSwitch() {
        MxNetManager.fetchSwitch().doOnNext(new Action1<MxSwitchModel>() {
            @Override
            public void call(MxSwitchModel model) {
                // switchOn becomes true only when model, its data and switch_all are all present
                // and true; a null response turns it off.
                switchOn = (model != null && model.data != null && model.data.switch_all);
                //再次查询开关时，如果弹窗已显示过了，则无需再重复发消息
                if (!isPopCanShow() && (model != null && model.data != null && model.data.switch_all)) {
                    EventBus.getDefault().post(new EmptyModel());
                }
            }

        }).subscribe(new DefaultSubscriber<>("MxManager-reqMxSwitch-error"));
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    private String getPopShowKey() {
        return "sp_mx_pop_show" + UserManager.getInstance().getUid();
    }

    public boolean isPopCanShow() {
        boolean show = PreferenceHelper.ofBoolean(getPopShowKey(), false).get();
        AppLogger.debug("MxManager-isMxPopCanShow:show:" + show);
        return show;
    }

    public void markPopShown() {
        PreferenceHelper.ofBoolean(getPopShowKey(), false).set(true);
        AppLogger.debug("MxManager-storagePopShow-show:" + false);
    }


}
