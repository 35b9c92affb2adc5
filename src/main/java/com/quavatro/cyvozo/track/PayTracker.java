package com.quavatro.cyvozo.track;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the end of a third-party payment (WeChat pay callback): charge_success or
 * charge_failure, with the payment's report id and the platform, as the app's other charge
 * reports do.
 */
public class PayTracker {

    public static void reportSuccess(String reportId, String platform) {
        Map<String, Object> params = new HashMap<>();
        params.put("platform", platform);
        params.put("app_product_id", reportId);
        MobclickAgent.onEventObject(ContextUtils.getContext(), "charge_success", params);
    }

    /**
     * The error goes out as one value, code and message joined by "_".
     */
    public static void reportFailure(String reportId, String platform, String errCode, String errMessage) {
        Map<String, Object> params = new HashMap<>();
        params.put("platform", platform);
        params.put("app_product_id", reportId);
        params.put("err", errCode + "_" + errMessage);
        MobclickAgent.onEventObject(ContextUtils.getContext(), "charge_failure", params);
    }
}
