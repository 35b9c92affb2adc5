/*
 * Starts the MdidSdkHelper SDK with the application context, the flag true and a new OaidListener,
 * and logs the integer InitSdk returns.
 */
package com.quavatro.cyvozo.mechanism.http;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.logger.AppLogger;

public class DeviceIdHelper {

    public void initDeviceIds(){
        int returnValue = initSdk();
        AppLogger.log("getDeviceIds/return value: " + returnValue);
    }

    private int initSdk() {
        return MdidSdkHelper.InitSdk(ContextUtils.getAppContext(), true, new OaidListener());
    }
}
