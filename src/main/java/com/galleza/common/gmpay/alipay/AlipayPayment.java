/*
 * Runs an Alipay payment off the main thread and reports the outcome through a PayCallback. pay
 * stores the callback in a static field and starts an AsyncTask. The task calls the SDK's blocking
 * payV2 in the background and wraps the returned map in a PayResult. Back on the main thread it
 * maps resultStatus to success, cancel or failure, then clears the callback.
 */
package com.galleza.common.gmpay.alipay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.galleza.common.gmpay.callback.PayCallback;
import com.galleza.common.gmpay.base.PaymentHandler;

import java.util.Map;

public class AlipayPayment implements PaymentHandler<AlipayOrder> {

    /**
     * Static so the static nested task can reach it; each pay call replaces it, and it is cleared
     * once a result is delivered.
     */
    private static PayCallback callback;

    @Override
    public void pay(Activity activity, AlipayOrder payRequest, PayCallback callback) {
        AlipayPayment.callback = callback;
        // Argument order matters: payInBackground reads the Activity at index 0 and the order
        // string at index 1.
        new AlipayTask().execute(activity, payRequest.getOrderString());
    }

    private static class AlipayTask extends AsyncTask<Object, Void, PayResult> {

        @Override
        protected PayResult doInBackground(Object... objects) {
            return payInBackground(objects);
        }

        @Override
        protected void onPostExecute(PayResult payResult) {
            onPayResult(payResult);
        }

        // 子线程中发起支付
        protected PayResult payInBackground(Object... objects) {
            Activity activity = (Activity) objects[0];
            String orderInfo = (String) objects[1];
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            return new PayResult(result);
        }

        // 主线程中回调支付结果
        protected void onPayResult(PayResult payResult) {
            super.onPostExecute(payResult);
            payResult.verify();
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为“9000”则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                if (callback != null) {
                    callback.onSuccess();
                }
            } else if (TextUtils.equals(resultStatus, "6001")) {
                // 用户中途取消
                if (callback != null) {
                    callback.onCancel();
                }
            } else {
                // 其他值就可以判断为支付失败
                if (callback != null) {
                    callback.onFailure(AlipayResultParser.getCode(resultStatus), AlipayResultParser.getMessage(resultStatus));
                }
            }
            // Cleared after dispatch so one pay call yields at most one callback.
            callback = null;
        }

    }
}
