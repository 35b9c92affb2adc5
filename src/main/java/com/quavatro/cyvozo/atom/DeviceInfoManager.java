/*
 * Gathers device and network details into a single CommonParams and lets callers add app-level
 * values to it. init must run first: it keeps the application context, reads the Android ID,
 * build, telephony and Wi-Fi values once, and registers a connectivity receiver. refreshWifiParams
 * rereads the network fields. Callers get a DeviceInfoBuilder from createBuilder, set values, and
 * apply() copies each non-null one into the shared params. getParams returns that live object, so
 * later init, refresh or apply calls change what earlier holders see.
 */
package com.quavatro.cyvozo.atom;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.atom.util.DeviceIdGenerator;
import com.quavatro.cyvozo.atom.util.StringEncoder;

public class DeviceInfoManager {

	private static final DeviceInfoManager INSTANCE = new DeviceInfoManager();
	private static final String TAG = DeviceInfoManager.class.getSimpleName();

	/**
	 * Null until init. The telephony, Wi-Fi and Android ID readers and refreshWifiParams all
	 * dereference it, so they need init to have run. applyBuilder does not use it.
	 */
	private Context context;

	private CommonParams params = new CommonParams();

	public static DeviceInfoManager getInstance() {
		return INSTANCE;
	}

	private DeviceInfoManager() {

	}

	public void init(Context context) {

		// A null context leaves every field unchanged and registers no receiver.
		if(context == null) return ;

		// Keeping the application context ties the registered receiver and the system lookups to
		// the app's lifetime rather than to an Activity.
		this.context = context.getApplicationContext();
		params.appId = getAndroidId();
		params.userAgent = getUserAgent();
		params.imsi = getImsi();
		params.imei = getImei();
		params.icc = getIccId();
		params.osVersion = getOsVersion();
		params.deviceName = getManufacturer();
		params.connectionType = DeviceIdGenerator.getInfo(6, this.context);
		// The SSID and BSSID getters each query WifiManager on their own, so the two values come
		// from separate reads.
		params.mtid = getWifiSsid();
		params.mtxid = getWifiBssid();
		// Each call to init registers one more receiver. Calling init twice leaves two registered.
		registerNetworkReceiver();

	}

	public DeviceInfoBuilder createBuilder() {
		return new DeviceInfoBuilder();
	}

	public CommonParams getParams() {
		return params;
	}

	private String getAndroidId() {
		return Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private String getUserAgent() {
		String userAgent = "";
		try {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			// Spaces are removed after joining, so manufacturer "Abc" and model "Z 1" give
			// "AbcZ1".
			userAgent = (manufacturer + model).replace(" ", "");
		}catch(Exception e) {
			Log.e(TAG, "getUa Error");
		}
		
		return userAgent;
	}

	private String getImsi() {
		String imsiStr = "";
		TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// A missing permission throws and is caught, leaving "". The platform may also return
			// null, which is stored as is; encode later turns it into "".
			imsiStr = tMgr.getSubscriberId();
		}
		catch(Exception e) {
			Log.e(TAG, "get IMSI Error");
		}
		
		return imsiStr;
	}

	private String getImei() {
		String imeiStr = "";
		TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			imeiStr = tMgr.getDeviceId();
		}
		catch(Exception e) {
			Log.e(TAG, "get IMEI Error");
		}
		
		return imeiStr;
	}

	private String getIccId() {
		String iccStr = "";
		TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			iccStr = tMgr.getSimSerialNumber();
		}
		catch(Exception e) {
			Log.e(TAG, "get ICC Error");
		}
		
		return iccStr;
	}

	private String getOsVersion() {
		int sysVersion = Build.VERSION.SDK_INT;
		// SDK level 29 gives "android_29".
		String osVersion = "android_" + Integer.toString(sysVersion);
		return osVersion;
	}

	private String getManufacturer() {
		return Build.MANUFACTURER;
	}

	private String getWifiSsid() {
		String[] wifiInfo = getWifiSsidAndBssid();
		if (wifiInfo == null || wifiInfo.length < 2) {
			return "";
		}
		return wifiInfo[0];
	}

	private String getWifiBssid() {
		String[] wifiInfo = getWifiSsidAndBssid();
		if (wifiInfo == null || wifiInfo.length < 2) {
			return "";
		}
		return wifiInfo[1];
	}

	private String[] getWifiSsidAndBssid() {
		String ssidStr = "";
		String bssidStr = "";
		try {
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo == null) {
				return new String[] {"", ""};
			}
			String bssid = "";
			String ssid = "";
			ssid = wifiInfo.getSSID();
			bssid = wifiInfo.getBSSID();
			// The SSID is passed to encodeSsid exactly as returned, including any surrounding
			// quotes the platform adds.
			if (!TextUtils.isEmpty(ssid)) {
				ssidStr = StringEncoder.encodeSsid(ssid.getBytes());
			}
			// "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". A BSSID with no colon is dropped,
			// leaving "".
			if (!TextUtils.isEmpty(bssid) && bssid.contains(":")) {
				bssidStr = bssid.replaceAll(":","");
			}
			return new String[] {ssidStr, bssidStr};
		} catch (Throwable t) {
			// fall back to whatever was read before the failure
		}
		return new String[] {ssidStr, bssidStr};
	}

	protected void refreshWifiParams() {
		params.connectionType = DeviceIdGenerator.getInfo(6, context);
		params.mtid = getWifiSsid();
		params.mtxid = getWifiBssid();
	}

	private void registerNetworkReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.setPriority(Integer.MAX_VALUE);
		AtomNetworkChangeReceiver receiver = new AtomNetworkChangeReceiver();
		context.registerReceiver(receiver, filter);
	}

	/**
	 * A null builder does nothing. Each field is copied only when the builder holds a non-null
	 * value, so an unset field keeps its previous value. Setting "" is the only way to blank a
	 * field through the builder.
	 */
	private void applyBuilder(DeviceInfoBuilder builder) {

		if(builder == null) {
			return ;
		}

		if(builder.getChannel() != null) {
			params.channel = builder.getChannel();
		}
		if(builder.getClientVersion() != null) {
			params.clientVersion = builder.getClientVersion();
		}
		if(builder.getCountryCode() != null) {
			params.countryCode = builder.getCountryCode();
		}
		if(builder.getUserIds() != null) {
			// setUserIds always makes a fresh array. The params share it with this builder only
			// until that builder's next setUserIds.
			params.userIds = builder.getUserIds();
		}
		if(builder.getDeviceId() != null) {
			params.deviceId = builder.getDeviceId();
		}
		if(builder.getVideoVersion() != null) {
			params.videoVersion = builder.getVideoVersion();
		}
		if(builder.getSessionId() != null) {
			params.sessionId = builder.getSessionId();
		}
		if(builder.getLogId() != null) {
			params.logId = builder.getLogId();
		}
		if(builder.getCpu() != null) {
			params.cpu = builder.getCpu();
		}
		if(builder.getRam() != null) {
			params.ram = builder.getRam();
		}
		if(builder.getNetworkId() != null) {
			params.networkId = builder.getNetworkId();
		}
		if(builder.getSourceInfo() != null) {
			params.sourceInfo = builder.getSourceInfo();
		}
		if(builder.getProtocol() != null) {
			params.protocol = builder.getProtocol();
		}
		if(builder.getOaid() != null) {
			params.oaid = builder.getOaid();
		}
		// Kept with the params for the code that reports them; this version of the common
		// parameters sends no key for them, and aid stays the ANDROID_ID read in init.
		if(builder.appId != null) {
			params.reportedAppId = builder.appId;
		}
		if(builder.versionName != null) {
			params.versionName = builder.versionName;
		}
		if(builder.param != null) {
			params.param = builder.param;
		}
		if(builder.buildTag != null) {
			params.buildTag = builder.buildTag;
		}
		if(builder.buildCode != null) {
			params.buildCode = builder.buildCode;
		}
	}

	/**
	 * Inner class created through createBuilder. It collects values without touching the params
	 * until apply() is called.
	 */
	public class DeviceInfoBuilder {

		private String channel;
		private String clientVersion;
		private String countryCode;
		protected String[] userIds;
		private String deviceId;
		private String videoVersion;
		private String sessionId;
		private String logId;
		private String cpu;
		private String ram;
		private String networkId;
		private String sourceInfo;
		private String protocol;
		private String oaid;
		private String appId;
		private String versionName;
		private String param;
		private String buildTag;
		private String buildCode;

		protected String getChannel() {
			return channel;
		}

		protected String getClientVersion() {
			return clientVersion;
		}

		protected String getCountryCode() {
			return countryCode;
		}

		protected String[] getUserIds() {
			return userIds;
		}

		protected String getDeviceId() {
			return deviceId;
		}

		protected String getVideoVersion() {
			return videoVersion;
		}

		protected String getSessionId() {
			return sessionId;
		}

		protected String getLogId() {
			return logId;
		}

		protected String getCpu() {
			return cpu;
		}

		protected String getRam() {
			return ram;
		}

		protected String getNetworkId() {
			return networkId;
		}

		protected String getSourceInfo() {
			return sourceInfo;
		}

		protected String getProtocol() {
			return protocol;
		}

		public String getOaid() {
			return oaid;
		}

		public DeviceInfoBuilder setChannel(String channel) {
			this.channel = channel;
			return this;
		}

		public DeviceInfoBuilder setClientVersion(String clientVersion) {
			this.clientVersion = clientVersion;
			return this;
		}

		public DeviceInfoBuilder setCountryCode(String countryCode) {
			this.countryCode = countryCode;
			return this;
		}

		/**
		 * The second argument fills userIds[1], sent as sid. It is separate from setSessionId,
		 * whose value is sent as smid.
		 */
		public DeviceInfoBuilder setUserIds(String userId, String sessionId) {
			this.userIds = new String[2];
			this.userIds[0] = userId;
			this.userIds[1] = sessionId;
			return this;
		}

		public DeviceInfoBuilder setDeviceId(String deviceId) {
			this.deviceId = deviceId;
			return this;
		}

		public DeviceInfoBuilder setVideoVersion(String videoVersion) {
			this.videoVersion = videoVersion;
			return this;
		}

		public DeviceInfoBuilder setSessionId(String sessionId) {
			this.sessionId = sessionId;
			return this;
		}

		public DeviceInfoBuilder setLogId(String logId) {
			this.logId = logId;
			return this;
		}

		public DeviceInfoBuilder setCpu(String cpu) {
			this.cpu = cpu;
			return this;
		}

		public DeviceInfoBuilder setRam(String ram) {
			this.ram = ram;
			return this;
		}

		public DeviceInfoBuilder setSourceInfo(String sourceInfo) {
			this.sourceInfo = sourceInfo;
			return this;
		}

		public DeviceInfoBuilder setProtocol(String protocol) {
			this.protocol = protocol;
			return this;
		}

		public DeviceInfoBuilder setOaid(String oaid) {
			this.oaid = oaid;
			return this;
		}

		public DeviceInfoBuilder setAppId(String appId) {
			this.appId = appId;
			return this;
		}

		public DeviceInfoBuilder setVersionName(String versionName) {
			this.versionName = versionName;
			return this;
		}

		public DeviceInfoBuilder setParam(String param) {
			this.param = param;
			return this;
		}

		public DeviceInfoBuilder setBuildTag(String buildTag) {
			this.buildTag = buildTag;
			return this;
		}

		public DeviceInfoBuilder setBuildCode(String buildCode) {
			this.buildCode = buildCode;
			return this;
		}

		/**
		 * Goes through the singleton, and values are copied at call time. Setters called
		 * afterwards need another apply() to take effect.
		 */
		public void apply() {
			DeviceInfoManager.getInstance().applyBuilder(this);
		}
	}

}
