/*
 * Gathers identity, app, OS, network and device values into final fields, each tagged through
 * @RequestParam with a key string. IdKeeper values are read by field initializers and the rest
 * inside the constructor from Util, DeviceUtils, NetworkUtils and Build. Every value is therefore
 * fixed at the moment a subclass is created.
 */
package com.galveno.jldata.server;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.galveno.jldata.proxy.IdKeeper;
import com.jl.common.request.RequestParam;
import com.jl.common.request.RequestTools;
import com.jl.common.tools.DeviceUtils;
import com.jl.common.tools.NetworkUtils;
import com.jl.common.tools.Util;

public abstract class BaseRequest extends RequestTools {

    @RequestParam("client_os")
    public final String clientOs = String.valueOf(2);

    // IdKeeper
    @RequestParam("configured_gid")
    public final String configureGid = IdKeeper.INSTANCE.configuredGid;
    @RequestParam("gid")
    public final String gid = IdKeeper.INSTANCE.gid;
    @RequestParam("pid")
    public final String pid = IdKeeper.INSTANCE.pid;
    @RequestParam("cid")
    public final String cid = IdKeeper.INSTANCE.cid;
    @RequestParam("refer")
    public final String refer = IdKeeper.INSTANCE.refer;

    // package
    @RequestParam("ver_code")
    public final String versionCode;
    @RequestParam("os_ver")
    public final String androidVersion;
    @RequestParam("app_ver")
    public final String appVersion;
    @RequestParam("sdk_ver")
    public final String sdkVersion;

    // device
    @RequestParam("dev_id")
    public final String deviceId;
    @RequestParam("imei")
    public final String imei;
    @RequestParam("mac")
    public final String mac;
    @RequestParam("android_id")
    public final String androidId;
    @RequestParam("idfa")
    public final String idfa;

    @RequestParam("package_name")
    public final String packageName;
    @RequestParam("network")
    public final String network;
    @RequestParam("brand")
    public final String brand;
    @RequestParam("model")
    public final String model;
    @RequestParam("oaid")
    public final String oaid;


    /**
     * Each lookup runs on the caller's thread while the request is built, and Requester builds a
     * new request for every report.
     */
    public BaseRequest(Context context) {
        this.versionCode = String.valueOf(Util.getVersionCode(context));
        this.androidVersion = String.valueOf(Util.getCurrentAndroidVersion());
        this.appVersion = String.valueOf(Util.getVersionName(context));
        this.sdkVersion = Util.getSdkVersion();
        this.deviceId = DeviceUtils.getDeviceId(context);
        this.imei = DeviceUtils.getIMEI(context);
        String mac = DeviceUtils.getMacAddress(context);
        // TextUtils.isEmpty treats null and "" alike, so a missing MAC is replaced by the value
        // DeviceUtils.getUUID returns.
        this.mac = TextUtils.isEmpty(mac) ? DeviceUtils.getUUID() : mac;
        this.androidId = DeviceUtils.getAndroidId(context);
        // idfa is always sent as an empty string.
        this.idfa = "";
        this.packageName = Util.getPackageName(context);
        this.network = NetworkUtils.getNetworkType(context);
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.oaid = DeviceUtils.getOAID();
    }
}
