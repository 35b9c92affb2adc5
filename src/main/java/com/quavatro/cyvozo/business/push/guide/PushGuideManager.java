/*
 * Decides whether to show a push notification guide and records which trigger first fired.
 * tryShowGuide returns false at once if notifications are already enabled. Otherwise it reads a
 * one-shot NeedGuidePush flag and the stored TriggerType, starts the dialog or reports the
 * chat-list banner as due, and sends a tracking event. On a first trigger it stores the type and
 * clears the flag. Callers in the chat-list case build the banner themselves through
 * createIMChatTopView.
 */
package com.quavatro.cyvozo.business.push.guide;

import android.content.Context;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.business.push.guide.dialog.GuideNoticeDialogActivity;
import com.quavatro.cyvozo.business.push.guide.view.GuideIMChatTopView;
import com.quavatro.cyvozo.common.util.NotificationUtil;
import com.quavatro.cyvozo.mechanism.preference.SharedPrefHelper;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessPush;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPushGuidePop;
import com.quavatro.cyvozo.tracker.Trackers;

/**
 * 推送引导提醒管理器
 */

public class PushGuideManager {

    /**
     * 尝试显示引导，返回是否需要展示
     */
    public static boolean tryShowGuide(GuideType guideType) {
        if (NotificationUtil.isNotificationEnabled(AppContext.getAppContext())) {
            return false;
        }
        boolean showed = false;
        boolean needGuide = SharedPrefHelper.getInstance().getBoolean("NeedGuidePush", false);
        switch (guideType) {
            case FEEDSENTSUCCESS:

                // The feed case needs the flag. It then starts the dialog activity and clears
                // TriggerType.
                if (needGuide) {
                    GuideNoticeDialogActivity.start(AppContext.getAppContext());
                    resetTriggerType();
                    showed = true;
                    TrackPushGuidePop trackPushGuidePop = new TrackPushGuidePop();
                    Trackers.getInstance().sendTrackData(trackPushGuidePop);
                }
                break;
            case IMCHATLIST:
                int savedGuideType = SharedPrefHelper.getInstance().getInt("TriggerType", 0);
                // The chat-list case also returns true on every later call once TriggerType holds
                // 2, even after the flag is consumed. Only true is returned here; the banner is
                // not shown by this method.
                if (needGuide || savedGuideType == GuideType.IMCHATLIST.type) {
                    //展示私信入口的top
                    showed = true;
                    TrackMessPush trackMessPush = new TrackMessPush();
                    Trackers.getInstance().sendTrackData(trackMessPush);
                }
                break;
            default:
                break;
        }
        // This runs after the switch, so in the feed case the 0 written by resetTriggerType is
        // replaced by 1 and committed.
        if (needGuide) {
            SharedPrefHelper.getInstance().putInt("TriggerType", guideType.type);
            SharedPrefHelper.getInstance().putBoolean("NeedGuidePush", false);
            SharedPrefHelper.getInstance().commit();
        }
        return showed;
    }

    /**
     * Setting TriggerType to 0 stops the chat-list case from repeating.
     */
    public static void resetTriggerType() {
        SharedPrefHelper.getInstance().putInt("TriggerType", 0);
        SharedPrefHelper.getInstance().commit();
    }




    public static GuideIMChatTopView createIMChatTopView(Context context, GuideIMChatTopView.TopViewCloseListener listener) {
        return new GuideIMChatTopView(context, listener);
    }



    /**
     * 触发类型
     * FEEDSENTSUCCESS 发布动态成功之后
     * IMCHATLIST 进入私信列表
     * <p>
     * 在第一次允许触发后，记录type，之后每次进去的时候都判断
     */
    public enum GuideType {
        FEEDSENTSUCCESS(1),
        IMCHATLIST(2);
        /**
         * Value stored under TriggerType; 0 there means no trigger.
         */
        int type;

        GuideType(int type) {
            this.type = type;
        }
    }
}
