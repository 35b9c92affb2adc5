/*
 * Starts push on each call: it turns debug mode off and enables five push channels in the config.
 * It then creates the notification channels and tracks the current notification switch state.
 */
package com.quavatro.cyvozo.business.push;

import android.app.Application;

import com.quavatro.cyvozo.business.push.handler.InkeNotificationManager;
import com.quavatro.cyvozo.push.InkePushConfig;
import com.quavatro.cyvozo.push.InkePushManage;

public class PushInitializer {

    public static void init(Application app) {
        boolean debugMode = false;
        InkePushManage.setDebugMode(debugMode);
        InkePushConfig config = (new InkePushConfig.Builder(app)).enableJPush().enableMiPush().enableHWPush().enableOppoPush().enableVivoPush().build();
        InkePushManage.init(app, config);
        InkeNotificationManager.createNotificationChannels();
        PushTracker.trackSwitchStatus();
    }
}
