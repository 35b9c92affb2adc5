package com.galleza.common.gmpay.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * The map payV2 answers with: resultStatus, result (the signed payment result) and memo.
 */
public class PayResult {
    private String resultStatus;
    private final String result;
    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
        memo = rawResult == null ? null : rawResult.get("memo");
    }

    /**
     * A success ("9000") without a payment result is not trusted and becomes a failure ("4000");
     * a missing status also counts as a failure.
     */
    public void verify() {
        if (TextUtils.isEmpty(resultStatus)
                || ("9000".equals(resultStatus) && TextUtils.isEmpty(result))) {
            resultStatus = "4000";
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
