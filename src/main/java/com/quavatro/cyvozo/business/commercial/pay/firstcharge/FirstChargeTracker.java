/*
 * Singleton that stores in preferences the date the first-charge display was last tracked. Callers
 * check shouldTrackToday and then call markTrackedToday, which lets them track once per day.
 */
package com.quavatro.cyvozo.business.commercial.pay.firstcharge;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.mechanism.helper.DateHelper;

public class FirstChargeTracker {

    private static final String FIRST_CHARGE_SHOW_KEY = "FIRST_CHARGE_SHOW_TRACK_DATE";

    private FirstChargeTracker() {
    }

    public static FirstChargeTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 只有当天没记录过，或是已经不是当天的才可以记录
     */
    public boolean shouldTrackToday() {

        String cacheDate = PreferenceHelper.get(FIRST_CHARGE_SHOW_KEY, "").getString();

        // An empty stored value means no date has been recorded yet.
        if (TextUtils.isEmpty(cacheDate)) {
            return true;
        }

        // The dates are compared as strings with DateHelper.getToday(), so any stored date that
        // differs, earlier or later, allows tracking again.
        return !DateHelper.getToday().equals(cacheDate);
    }

    /**
     * 标记今天已经记录过
     */
    public void markTrackedToday() {
        PreferenceHelper.get(FIRST_CHARGE_SHOW_KEY, "").setString(DateHelper.getToday());
    }

    /**
     * 单例的IODH写法
     */
    private static class SingletonHolder {
        /**
         * The holder class loads on the first getInstance call, so the instance is created lazily
         * and JVM class initialization guarantees it is built once.
         */
        private static final FirstChargeTracker INSTANCE = new FirstChargeTracker();
    }
}
