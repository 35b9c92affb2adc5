/*
 * Builds an event request whose public fields carry device, app and channel identifiers, each
 * field sent under the parameter name in its RequestParam annotation. The constructor passes an
 * empty string to EventRequest and then calls fresh. fresh fills every field from
 * IdKeeper.INSTANCE, Util, DeviceUtils and Build. IdKeeper.init should therefore have run first,
 * or gid, pid, cid and refer stay null.
 */
package com.galveno.jldata;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.galveno.jldata.proxy.IdKeeper;
import com.jl.common.event.EventRequest;
import com.jl.common.request.RequestParam;
import com.jl.common.tools.DeviceUtils;
import com.jl.common.tools.Util;

public class JLEventRequest extends EventRequest {
    @RequestParam("dev_id")
    public String deviceId;
    @RequestParam("imei")
    public String imei;
    @RequestParam("mac")
    public String mac;
    @RequestParam("android_id")
    public String androidId;
    @RequestParam("oaid")
    public String oaid;

    @RequestParam("model")
    public String model;
    @RequestParam("brand")
    public String brand;

    @RequestParam("sdk_ver")
    public String sdkVersion;
    @RequestParam("gid")
    public String gid;
    @RequestParam("pid")
    public String pid;
    @RequestParam("refer")
    public String refer;
    @RequestParam("cid")
    public String cid;

    @RequestParam("client_os")
    public String clientOs;

    @RequestParam("ver_code")
    public String versionCode;
    @RequestParam("os_ver")
    public String androidVersion;
    @RequestParam("app_ver")
    public String appVersion;
    @RequestParam("package_name")
    public String packageName;

    protected JLEventRequest(Context context) {
        super("");
        // fresh overrides the base method, so this call fills the fields as soon as the object is
        // built; calling fresh again later re-reads every value.
        fresh(context);
    }

    @Override
    protected void fresh(Context context) {
        clientOs = "2";
        gid = IdKeeper.INSTANCE.gid;
        pid = IdKeeper.INSTANCE.pid;
        cid = IdKeeper.INSTANCE.cid;
        refer = IdKeeper.INSTANCE.refer;

        versionCode = String.valueOf(Util.getVersionCode(context));
        androidVersion = String.valueOf(Util.getCurrentAndroidVersion());
        appVersion = String.valueOf(Util.getVersionName(context));
        sdkVersion = "1.0";

        deviceId = DeviceUtils.getDeviceId(context);
        imei = DeviceUtils.getIMEI(context);
        String mac = DeviceUtils.getMacAddress(context);
        // When DeviceUtils gives a null or empty MAC address, the mac parameter is filled with a
        // UUID from DeviceUtils instead.
        this.mac = TextUtils.isEmpty(mac) ? DeviceUtils.getUUID() : mac;
        androidId = DeviceUtils.getAndroidId(context);
        packageName = Util.getPackageName(context);

        brand = Build.BRAND;
        model = Build.MODEL;

        oaid = DeviceUtils.getOAID();
    }
}
