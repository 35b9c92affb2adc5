package com.galleza.common.gmpay.alipay;

/**
 * Error code and message for an Alipay resultStatus that is neither success nor cancel.
 */
public final class AlipayResultParser {

    private AlipayResultParser() {
    }

    /**
     * The status as a number, or -1 when it is not one.
     */
    public static int getCode(String resultStatus) {
        try {
            return Integer.parseInt(resultStatus);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String getMessage(String resultStatus) {
        if (resultStatus == null) {
            return "Payment failed";
        }
        switch (resultStatus) {
            case "8000":
                return "Payment is being processed";
            case "4000":
                return "Payment failed";
            case "5000":
                return "Repeated payment request";
            case "6002":
                return "Network error, payment failed";
            case "6004":
                return "Payment result unknown, check the order";
            default:
                return "Payment failed (" + resultStatus + ")";
        }
    }
}
