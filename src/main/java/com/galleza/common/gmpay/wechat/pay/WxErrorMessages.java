/*
 * Supplies Chinese text for the handler's own failure codes 1000 and 1001; getErrorMessage returns
 * null for any code not in the table.
 */
package com.galleza.common.gmpay.wechat.pay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.HashMap;

public class WxErrorMessages implements BaseResp.ErrCode {

    private final static HashMap<Integer, String> ERROR_MESSAGES = new HashMap<>();

    static {
        ERROR_MESSAGES.put(1000, "未安装微信或者微信版本太低");
        ERROR_MESSAGES.put(1001, "订单参数不合法");
    }

    public static String getErrorMessage(int code) {
        return ERROR_MESSAGES.get(code);
    }
}
