/*
 * Holds the app's shared request parameters and reads them back for outgoing requests. Each report
 * method opens a builder on DeviceInfoManager, sets some fields and applies them. The values come
 * from ChannelConfig, NetworkConfig, UserManager, AppInfoManager and the video SDK.
 * reportDeviceInfo sets the full set, while the other report methods and setAbTestParam change one
 * or two fields. getCommonParams, getCommonHeaders and getUserAgent expose the stored state, and
 * request forwards to RxHttp.
 */
package com.quavatro.cyvozo.mechanism.http;

import android.util.Log;

import com.quavatro.cyvozo.atom.DeviceInfoManager;
import com.quavatro.cyvozo.atom.HttpParams;
import com.quavatro.cyvozo.autotrack.AutoTrackManager;
import com.quavatro.cyvozo.mechanism.appinfo.AppInfoManager;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;
import com.quavatro.cyvozo.mechanism.config.NetworkConfig;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

import java.util.Map;

import rx.Observable;

public class HttpClient {
    private HttpClient() {
    }

    /**
     * INSTANCE is created when SingletonHolder is first loaded, which the JVM does once and
     * thread-safely on the first getInstance call.
     */
    public static HttpClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Synchronized, like getCommonHeaders, so a full rebuild and a header read on this instance do
     * not interleave. The int uid becomes a string by concatenation, so a uid of 0 is sent as "0".
     * Param and oaid are passed as empty strings here.
     */
    public synchronized void reportDeviceInfo() {
        long time = System.currentTimeMillis();
        DeviceInfoManager.getInstance().createBuilder()
                .setChannel(ChannelConfig.getLicenceId())
                .setClientVersion(ChannelConfig.getClientVersion())
                .setCountryCode(ChannelConfig.getChannelCode())
                .setUserIds(getUserId() + "", getUserToken())
                .setAppId(NetworkConfig.appId)
                .setVideoVersion(SDKToolkit.Version())
                .setVersionName(getVersionName()).setParam("")
                .setBuildTag(NetworkConfig.buildTag)
                .setBuildCode(String.valueOf(NetworkConfig.buildCode))
                .setSourceInfo(AutoTrackManager.getInstance().getSourceInfo())
                .setProtocol("8")
                .setOaid("")
                .apply();
        onReported();
        long time2 = System.currentTimeMillis();
    }

    /**
     * Writes only the oaid field and, unlike the other report methods, does not call onReported.
     */
    public void reportChannel(String param) {
        DeviceInfoManager.getInstance().createBuilder().setOaid(param).apply();
    }
    public String getOaid(){
        String oaid = DeviceInfoManager.getInstance().getParams().getOaid();
        Log.i("niwaxx","oaid:"+oaid);
        // A null oaid comes back as an empty string, so callers get "" rather than null.
        if (oaid == null){
            return "";
        }else {
            return oaid;
        }
    }
    public void reportVersion() {
        long time = System.currentTimeMillis();
        DeviceInfoManager.getInstance().createBuilder()
                .setVersionName(getVersionName()).apply();
        onReported();
    }

    /**
     * 只有用户信息才能修改
     */
    public void reportUser() {
        long time = System.currentTimeMillis();
        DeviceInfoManager.getInstance().createBuilder()
                .setUserIds(getUserId() + "", getUserToken())
                .apply();
        onReported();
    }

    /**
     * The A/B test log ids the user is in (comma separated), sent as the logid common parameter.
     */
    public void setAbTestParam(String logIds) {
        DeviceInfoManager.getInstance().createBuilder().setLogId(logIds).apply();
        onReported();
    }

    public void reportParam(String param) {
        long time = System.currentTimeMillis();
        DeviceInfoManager.getInstance().createBuilder().setParam(param).apply();
        onReported();
    }

    /**
     * 公共参数
     */
    public HttpParams getCommonParams() {
        // Reflects whatever the report methods last applied to DeviceInfoManager, so the result
        // changes after each report call.
        return DeviceInfoManager.getInstance().getParams().toHttpParams();
    }

    /**
     * 公共头部
     */
    public synchronized Map<String, String> getCommonHeaders() {
        return DeviceInfoManager.getInstance().getParams().getHeaders();
    }

    /**
     * 获取请求头
     */
    public String getUserAgent() {
        return DeviceInfoManager.getInstance().getParams().getUserAgent();
    }

    /**
     * Read on every report, so a report after login or logout carries the current uid and token.
     */
    private int getUserId() {
        return UserManager.getInstance().getUid();
    }

    private String getUserToken() {
        return UserManager.getInstance().getToken();
    }

    private String getVersionName() {
        return AppInfoManager.getInstance().getVersionName();
    }
    /**
     * Empty hook called after reportDeviceInfo, reportVersion, reportUser, reportParam and
     * setAbTestParam.
     */
    public void onReported() {
    }
    /**
     * Sends a request described by a param entity, see {@link RxHttp}.
     */
    public static <T extends HttpResponse> Observable<T> request(IParamEntity paramEntity, T httpResponse,
                                                                 HttpCallback<T> callback, byte cacheType) {
        return RxHttp.request(paramEntity, httpResponse, callback, cacheType);
    }

    private static class SingletonHolder {
        private final static HttpClient INSTANCE = new HttpClient();
    }
}
