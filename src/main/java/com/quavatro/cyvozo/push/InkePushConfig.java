/*
 * Holds push vendor credentials read from the app manifest meta-data, along with the list of push
 * types whose credentials were found. A Builder's enable methods each read one vendor's meta-data
 * and store the values. The vendor's type is added to enabledPushTypes only when its required
 * values are non-empty. Failures are logged and the type is left out; they are not thrown to the
 * caller. build copies the fields into a new config but shares the list by reference. Further
 * enable calls on the same Builder therefore change the list of configs it already built.
 */
package com.quavatro.cyvozo.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.push.model.InkePushType;

import java.util.ArrayList;

public class InkePushConfig {

    /**
     * Config fields are set only by Builder.build, which uses the private constructor.
     */
    private String hwAppId;
    private String miAppId;
    private String miAppKey;

    private String mzAppId;
    private String mzAppKey;

    private String oppoAppKey;
    private String oppoAppSecret;

    /**
     * 0 means no usable id, since enableVivoPush rejects 0.
     */
    private int vivoAppId;
    private String vivoAppKey;

    private String jPushAppKey;

    /**
     * The order in which enable calls succeeded. Calling one enable method twice adds its type
     * twice, because nothing checks for duplicates.
     */
    private ArrayList<InkePushType> enabledPushTypes;

    private InkePushConfig() {
    }

    public String getHwAppId() {
        return hwAppId;
    }

    public String getMiAppId() {
        return miAppId;
    }

    public String getMiAppKey() {
        return miAppKey;
    }

    public String getMzAppId() {
        return mzAppId;
    }

    public String getMzAppKey() {
        return mzAppKey;
    }

    public String getOppoAppKey() {
        return oppoAppKey;
    }

    public String getOppoAppSecret() {
        return oppoAppSecret;
    }

    public int getVivoAppId() {
        return vivoAppId;
    }

    public String getVivoAppKey() {
        return vivoAppKey;
    }

    public String getjPushAppKey() {
        return jPushAppKey;
    }

    public ArrayList<InkePushType> getEnabledPushTypes() {
        return enabledPushTypes;
    }

    @Override
    public String toString() {
        // Writes out every credential field and the enabled list; vivoAppId is quoted although it
        // is an int.
        return "InkePushConfig{" +
                "hwAppId='" + hwAppId + '\'' +
                ", miAppId='" + miAppId + '\'' +
                ", miAppKey='" + miAppKey + '\'' +
                ", mzAppId='" + mzAppId + '\'' +
                ", mzAppKey='" + mzAppKey + '\'' +
                ", oppoAppKey='" + oppoAppKey + '\'' +
                ", oppoAppSecret='" + oppoAppSecret + '\'' +
                ", vivoAppId='" + vivoAppId + '\'' +
                ", vivoAppKey='" + vivoAppKey + '\'' +
                ", jPushAppKey='" + jPushAppKey + '\'' +
                ", enabledPushTypes=" + enabledPushTypes +
                '}';
    }

    /**
     * Each enable method returns this for chaining. Values assigned before a check fails stay on
     * the Builder, and build copies them anyway.
     */
    public static class Builder {

        private Context context;
        private String hwAppId;
        private String miAppId;
        private String miAppKey;

        private String mzAppId;
        private String mzAppKey;

        private String oppoAppKey;
        private String oppoAppSecret;

        private int vivoAppId;
        private String vivoAppKey;

        private String jPushAppKey;
        private String jPushChannel;

        /**
         * Starts empty, so a Builder with no successful enable call builds a config with an empty
         * list.
         */
        private ArrayList<InkePushType> enabledPushTypes = new ArrayList<>();

        public Builder(Context context) {
            // Keeps only the application context, so the Builder does not hold on to an Activity.
            this.context = context.getApplicationContext();
        }

        /**
         * 传入以前已经使用的 PushConfig 对象，重新启用其中已启用的推送类型
         *
         * @param lastConfig 已经保存的配置
         */
        public Builder(Context context, InkePushConfig lastConfig) {
            // Re-reads the current manifest values rather than the stored ones from lastConfig.
            // The enable order is fixed as Mi, HW, Vivo, Oppo, Meizu, JPush, whatever order
            // lastConfig had.
            this(context);
            if (null == lastConfig) {
                // A null lastConfig gives a Builder with nothing enabled.
                return;
            }
            if (lastConfig.enabledPushTypes.contains(InkePushType.MIPUSH)) {
                enableMiPush();
            }
            if (lastConfig.enabledPushTypes.contains(InkePushType.HMSPUSH)) {
                enableHWPush();
            }
            if (lastConfig.enabledPushTypes.contains(InkePushType.VIVOPUSH)) {
                enableVivoPush();
            }
            if (lastConfig.enabledPushTypes.contains(InkePushType.OPPOPUSH)) {
                enableOppoPush();
            }
            if (lastConfig.enabledPushTypes.contains(InkePushType.MEIZUPUSH)) {
                enableMeiZuPush();
            }
            if (lastConfig.enabledPushTypes.contains(InkePushType.JPUSH)) {
                enableJPush();
            }
        }

        public Builder enableMiPush() {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // The value must look like "prefix=value", and the part after the first '=' is
                // kept. "k=abc" gives "abc", and "k=b=c" gives "b". With no '=' or with nothing
                // after it, split yields one element and index 1 throws
                // ArrayIndexOutOfBoundsException, which is caught below. A missing key or null
                // metaData throws NullPointerException, also caught.
                miAppId = appInfo.metaData.getString("com.mi.push.app_id").split("=")[1];
                miAppKey = appInfo.metaData.getString("com.mi.push.app_key").split("=")[1];
                // Both values must be non-empty. If miAppId was set and the key then failed,
                // miAppId still stays on the Builder.
                if (TextUtils.isEmpty(miAppId) || TextUtils.isEmpty(miAppKey)) {
                    Log.e("INKEPUSH", "enableMiPush fail: miAppId = " + miAppId + "miAppKey = " + miAppKey);
                    return this;
                }
                enabledPushTypes.add(InkePushType.MIPUSH);

            } catch (PackageManager.NameNotFoundException e) {
                Log.e("INKEPUSH", "mi NameNotFoundException: " + e.getMessage());
            } catch (NullPointerException e) {
                Log.e("INKEPUSH", "NullPointerException: miAppId = " + miAppId + ", miAppKey = " + miAppKey);
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e("INKEPUSH", "java.lang.ArrayIndexOutOfBoundsException: miAppId is null");
            }
            return this;
        }

        public Builder enableHWPush() {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // Same "prefix=value" rule as the Mi id, with the same exceptions caught below.
                hwAppId = appInfo.metaData.getString("com.huawei.hms.client.appid").split("=")[1];
                if (TextUtils.isEmpty(hwAppId)) {
                    Log.e("INKEPUSH", "enableHMPush fail: hwAppId = " + hwAppId);
                    return this;
                }
                enabledPushTypes.add(InkePushType.HMSPUSH);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("INKEPUSH", "huawei NameNotFoundException: " + e.getMessage());
            } catch (NullPointerException e) {
                Log.e("INKEPUSH", "NullPointerException: hwAppId = " + hwAppId);
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e("INKEPUSH", "java.lang.ArrayIndexOutOfBoundsException: hwAppId is null");
            }
            return this;
        }

        public Builder enableMeiZuPush() {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                mzAppId = appInfo.metaData.getString("com.meizu.push.app_id").split("=")[1];
                // The Meizu key is used as stored, with no split, unlike the id.
                mzAppKey = appInfo.metaData.getString("com.meizu.push.app_key");
                if (TextUtils.isEmpty(mzAppId) || TextUtils.isEmpty(mzAppKey)) {
                    Log.e("INKEPUSH", "enableMeiZuPush fail: mzAppId = " + mzAppId + "mzAppKey = " + mzAppKey);
                    return this;
                }
                enabledPushTypes.add(InkePushType.MEIZUPUSH);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("INKEPUSH", "meizu NameNotFoundException: " + e.getMessage());
            } catch (NullPointerException e) {
                Log.e("INKEPUSH", "NullPointerException: mzAppId is null.");
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e("INKEPUSH", "java.lang.ArrayIndexOutOfBoundsException: mzAppId is null");
            }
            return this;
        }

        public Builder enableOppoPush() {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // Oppo values are used as stored, and a missing key gives null, which fails the
                // empty check. Only NameNotFoundException is caught in this method.
                oppoAppKey = info.metaData.getString("com.oppo.push.app_key");
                oppoAppSecret = info.metaData.getString("com.oppo.push.app_secret");
                if (TextUtils.isEmpty(oppoAppKey) || TextUtils.isEmpty(oppoAppSecret)) {
                    Log.e("INKEPUSH", "enableOppoPush fail: oppoAppKey = " + oppoAppKey + "oppoAppSecret = " + oppoAppSecret);
                    return this;
                }
                enabledPushTypes.add(InkePushType.OPPOPUSH);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("INKEPUSH", "oppo NameNotFoundException: " + e.getMessage());
            }
            return this;
        }

        public Builder enableVivoPush() {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // Bundle.getInt returns 0 when the key is missing or is not an int, and the check
                // below treats 0 as missing.
                vivoAppId = info.metaData.getInt("com.vivo.push.app_id");
                vivoAppKey = info.metaData.getString("com.vivo.push.api_key");
                if (vivoAppId == 0 || TextUtils.isEmpty(vivoAppKey)) {
                    Log.e("INKEPUSH", "enableVivoPush fail: vivoAppId = " + vivoAppId + "vivoAppKey = " + vivoAppKey);
                    return this;
                }
                enabledPushTypes.add(InkePushType.VIVOPUSH);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("INKEPUSH", "vivo NameNotFoundException: " + e.getMessage());
            }
            return this;
        }

        public Builder enableJPush(){
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // Only the app key is required; the channel may be absent.
                jPushAppKey = info.metaData.getString("JPUSH_APPKEY");
                jPushChannel = info.metaData.getString("JPUSH_CHANNEL");

                if (TextUtils.isEmpty(jPushAppKey)) {
                    Log.e("INKEPUSH", "enableJPush fail: jPushAppKey = " + jPushAppKey);
                    return this;
                }
                enabledPushTypes.add(InkePushType.JPUSH);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("INKEPUSH", "jiguang NameNotFoundException: " + e.getMessage());
            }
            return this;
        }

        public InkePushConfig build() {
            // Each call makes a new config object, but every config built from this Builder gets
            // the same list instance.
            InkePushConfig pushConfig = new InkePushConfig();
            pushConfig.hwAppId = hwAppId;
            pushConfig.miAppId = miAppId;
            pushConfig.miAppKey = miAppKey;
            pushConfig.mzAppId = mzAppId;
            pushConfig.mzAppKey = mzAppKey;
            pushConfig.oppoAppKey = oppoAppKey;
            pushConfig.oppoAppSecret = oppoAppSecret;
            pushConfig.vivoAppId = vivoAppId;
            pushConfig.vivoAppKey = vivoAppKey;
            pushConfig.jPushAppKey = jPushAppKey;
            pushConfig.enabledPushTypes = this.enabledPushTypes;
            return pushConfig;
        }
    }
}
