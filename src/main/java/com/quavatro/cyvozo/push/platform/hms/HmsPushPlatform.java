/*
 * Starts the Huawei channel. On a supported EMUI device with the Huawei ID app installed, it
 * initialises HMSAgent and waits for the first created activity before connecting and requesting a
 * token. The connect and token steps only report failures to PushHelper, and the token itself is
 * not delivered here. An unsupported device is reported with code -10, and unregistering deletes
 * the token PushHelper currently holds.
 */
package com.quavatro.cyvozo.push.platform.hms;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.quavatro.cyvozo.push.InkePushConfig;
import com.quavatro.cyvozo.push.PushHelper;
import com.quavatro.cyvozo.base.utils.android.ActivityLifecycleAdapter;
import com.quavatro.cyvozo.push.util.PushUtils;
import com.quavatro.cyvozo.push.model.InkePushType;
import com.quavatro.cyvozo.push.platform.PushPlatform;

public class HmsPushPlatform extends PushPlatform {
    @Override
    public InkePushType getPushType() {
        return InkePushType.HMSPUSH;
    }

    @Override
    public void onRegister(final Context context, InkePushConfig config) {
        if (PushUtils.DEBUG) {
            Log.d("INKEPUSH", "InkeHMSPush onRegister");
        }

        // Both checks must pass, or the fixed error code -10 is reported and nothing else happens.
        if (PushUtils.isEmuiSupported() && PushUtils.isHuaweiIdInstalled(context)) {
            // Only an Application can register lifecycle callbacks, so for any other context
            // nothing is initialised and no error is reported.
            if (context instanceof Application) {
                final Application application = (Application) context;
                HMSAgent.init(application);
                // HMSAgent.connect needs an Activity, so connecting waits until the first activity
                // is created after registration.
                application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        super.onActivityCreated(activity, savedInstanceState);

                        HMSAgent.connect(activity, new ConnectHandler() {
                            @Override
                            public void onConnect(int rst) {
                                if (PushUtils.DEBUG) {
                                    Log.d("INKEPUSH", "华为推送Connect结果: " + rst);
                                }
                                // 0 means success; any other result code is passed to PushHelper
                                // as an HMSPUSH error.
                                if (rst != 0) {
                                    PushHelper.getInstance().onErrorResponse(InkePushType.HMSPUSH, rst);
                                }
                            }
                        });

                        HMSAgent.Push.getToken( new GetTokenHandler() {
                            @Override
                            public void onResult(int rtnCode) {
                                if (PushUtils.DEBUG) {
                                    Log.d("INKEPUSH", "获取华为推送Token结果: " + rtnCode);
                                }

                                if (rtnCode != 0) {
                                    PushHelper.getInstance().onErrorResponse(InkePushType.HMSPUSH, rtnCode);
                                }
                            }
                        });
                        // Removing this callback after the first activity makes connect and
                        // getToken run only once per registration.
                        application.unregisterActivityLifecycleCallbacks(this);
                    }
                });

            }

        } else {
            PushHelper.getInstance().onErrorResponse(InkePushType.HMSPUSH, -10);
        }


    }

    @Override
    public void onUnregister(Context context) {
        // Uses the token PushHelper currently holds. The result code is only logged and is never
        // reported as an error.
        HMSAgent.Push.deleteToken(PushHelper.getInstance().getToken(), new DeleteTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
                if (PushUtils.DEBUG) {
                    Log.d("INKEPUSH", "删除Token结果: " + rtnCode);
                }
            }
        });
    }
}
