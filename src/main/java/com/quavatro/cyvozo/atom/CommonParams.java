/*
 * Holds the device, network and user fields that requests share, and renders them in three forms.
 * toString builds a query string, toMap builds a map that getHeaders also returns, and
 * toHttpParams builds an HttpParams JSON body. The protected fields are filled by
 * DeviceInfoManager and start as "", so output only sees null where null is assigned. toString
 * sends deviceId, imsi and imei as they are under devi/imsi/imei. The other two forms send them
 * reversed and passed through StringEncoder.encodeId, under evid/msid/meid.
 */
package com.quavatro.cyvozo.atom;

import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.atom.util.StringEncoder;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CommonParams {

	private static final String TAG = CommonParams.class.getSimpleName();
	protected String appId = "";
	/**
	 * 用户代理
	 */
	protected String userAgent = "";
	/**
	 *  //手机国际识别码
	 */
	protected String imsi = "";
	/**
	 * //智能机手机网络标识id
	 */
	protected String imei = "";
	/**
	 * sim卡序列号
	 */
	protected String icc = "";
	/**
	 * //系统版本号
	 */
	protected String osVersion = "";
	protected String deviceName = "";
	/**
	 * //网络连接方式
	 */
	protected String connectionType = "";
	/**
	 * //APP所在网络的ssid
	 */
	protected String mtid = "";
	/**
	 * //APP所在网络的bssid
	 */
	protected String mtxid = "";
	/**
	 * //
	 * 渠道标识
	 */
	protected String channel = "";

	/**
	 * //客户端版本号
	 */
	protected String clientVersion = "";

	/**
	 * //国家代码
	 */
	protected String countryCode = "";

	/**
	 * 设备id
	 */
	protected String deviceId = "";

	protected String videoVersion = "";
	/**
	 * //smid
	 */
	protected String sessionId = "";

	protected String logId = "";
	/**
	 * //cpu信息
	 */
	protected String cpu = "";
	/**
	 * //ram信息
	 */
	protected String ram = "";
	/**
	 * //网络标识id
	 */
	protected String networkId = "";
	protected String sourceInfo = "";
	/**
	 * 协议版本
	 */
	protected String protocol = "";

	/**
	 * OAID
	 */
	protected String oaid = "";

	/**
	 * Two slots: index 0 is the user id sent as uid, and index 1 is the id sent as sid. Both are
	 * null until applyBuilder swaps in a new array. volatile makes that swap visible to other
	 * threads. Readers copy the reference to a local once, so uid and sid always come from the
	 * same array.
	 */
	protected volatile String[] userIds = new String[2];

	/**
	 * Reported by the app (HttpClient.reportDeviceInfo) but not among the keys sent below.
	 */
	protected String reportedAppId = "";
	protected String versionName = "";
	protected String param = "";
	protected String buildTag = "";
	protected String buildCode = "";

	public String getOaid() {
		return oaid;
	}

	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * The common parameters as request headers: the same keys and values as toMap.
	 */
	public Map<String, String> getHeaders() {
		return toMap();
	}

	/**
	 * Same value that toMap and toHttpParams send as evid.
	 */
	public String getEncodedDeviceId() {
		return encode(reverse(deviceId));
	}
	
	@Override
	public String toString() {
		// Only ua, mtid, mtxid, smid and logid are URL-encoded here. Every other value is appended
		// as it is, so it must not contain & or =. A null field prints as "null", for example
		// uid=null before user ids are set.
		StringBuffer sb = new StringBuffer();
		String[] ids = userIds;
		String userId = ids[0];
		String sid = ids[1];
		sb.append("lc=" + channel).append("&");
		sb.append("cv=" + clientVersion).append("&");
		sb.append("cc=" + countryCode).append("&");
		sb.append("ua=" + urlEncode(userAgent)).append("&");
		sb.append("uid=" + userId).append("&");
		sb.append("sid=" + sid).append("&");
		sb.append("devi=" + deviceId).append("&");
		sb.append("imsi=" + imsi).append("&");
		sb.append("imei=" + imei).append("&");
		sb.append("icc=" + icc).append("&");
		sb.append("conn=" + connectionType).append("&");
		sb.append("vv=" + videoVersion).append("&");
		sb.append("aid=" + appId).append("&");
		sb.append("osversion=" + osVersion).append("&");
		sb.append("mtid=" + urlEncode(mtid)).append("&");
		sb.append("mtxid=" + urlEncode(mtxid)).append("&");
		sb.append("proto=" + protocol).append("&");
		sb.append("smid=" + urlEncode(sessionId)).append("&");
		sb.append("logid=" + urlEncode(logId)).append("&");
		sb.append("cpu=" + cpu).append("&");
		sb.append("ram=" + ram).append("&");
		sb.append("ndid=" + networkId).append("&");
		sb.append("source_info=" + sourceInfo).append("&");
		sb.append("dev_name=" + deviceName).append("&");
		// The last pair has no trailing &, unlike all the others.
		sb.append("oaid=" + oaid);
		return sb.toString();
	}
	
	public Map<String,String> toMap() {
		// HashMap gives no key order and keeps null values, so uid and sid map to null until user
		// ids are applied.
		Map<String,String> data = new HashMap<String,String>();
		String[] ids = userIds;
		String userId = ids[0];
		String sid = ids[1];
		data.put("lc", channel);
		data.put("cv", clientVersion);
		data.put("cc", countryCode);
		data.put("ua", userAgent);
		data.put("uid", userId);
		data.put("sid", sid);
		// Reversed first, then encoded. For example, deviceId "abc123" becomes "321cba" before
		// encodeId sees its bytes. An empty or null id skips the encoder and yields "".
		data.put("evid", encode(reverse(deviceId)));
		data.put("msid", encode(reverse(imsi)));
		data.put("meid", encode(reverse(imei)));
		data.put("icc", icc);
		data.put("conn", connectionType);
		data.put("vv", videoVersion);
		data.put("aid", appId);
		data.put("osversion", osVersion);
		data.put("proto", protocol);
		data.put("smid", sessionId);
		data.put("mtid", mtid);
		data.put("mtxid", mtxid);
		data.put("logid", logId);
		data.put("cpu", cpu);
		data.put("ram", ram);
		data.put("ndid", networkId);
		data.put("source_info", sourceInfo);
		data.put("dev_name", deviceName);
		data.put("oaid", oaid);
		return data;
	}
	
	public HttpParams toHttpParams() {
		// HttpParams.put drops null values, so here a null uid or sid is left out entirely,
		// whereas toMap keeps the key with null.
		HttpParams httpParams = new HttpParams();
		String[] ids = userIds;
		String userId = ids[0];
		String sid = ids[1];
		httpParams.put("lc", channel);
		httpParams.put("cv", clientVersion);
		httpParams.put("cc", countryCode);
		httpParams.put("ua", userAgent);
		httpParams.put("uid", userId);
		httpParams.put("sid", sid);
		httpParams.put("evid", encode(reverse(deviceId)));
		httpParams.put("msid", encode(reverse(imsi)));
		httpParams.put("meid", encode(reverse(imei)));
		httpParams.put("icc", icc);
		httpParams.put("conn", connectionType);
		httpParams.put("vv", videoVersion);
		httpParams.put("aid", appId);
		httpParams.put("osversion", osVersion);
		httpParams.put("proto", protocol);
		httpParams.put("smid", sessionId);
		httpParams.put("mtid", mtid);
		httpParams.put("mtxid", mtxid);
		httpParams.put("logid", logId);
		httpParams.put("cpu", cpu);
		httpParams.put("ram", ram);
		httpParams.put("ndid", networkId);
		httpParams.put("source_info", sourceInfo);
		httpParams.put("dev_name", deviceName);
		httpParams.put("oaid", oaid);
		return httpParams;
	}
	
	/**
	 * On any failure the input comes back unencoded. A null input makes URLEncoder throw, so it
	 * returns null and toString appends "null".
	 */
	private String urlEncode(String string) {
		try {
			return URLEncoder.encode(string, "UTF-8");
		} catch(Exception e) {
			Log.e(TAG, "paramEncoder Error: " + string);
		}
		return string;
	}
	
	private String encode(String param) {
		if(TextUtils.isEmpty(param)) return "";

		// getBytes uses the platform default charset, so the bytes given to encodeId depend on it
		// for non-ASCII ids.
		return StringEncoder.encodeId(param.getBytes());
	}
	
	private String reverse(String param) {
		if(TextUtils.isEmpty(param)) return "";

		return new StringBuilder(param).reverse().toString();
	}

}
