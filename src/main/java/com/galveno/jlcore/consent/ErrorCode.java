/*
 * Holds the numeric result codes for login, registration, payment and verification as compile-time
 * int constants. The private constructor keeps the class from being instantiated. The 1000s codes
 * sit beside SUCCESS at 1000. The 60000s are grouped by hundreds: 601xx for login, 602xx for
 * payment, 603xx for a further login and pay-amount set, and 604xx for phone and pay limits.
 * Declaration order is not numeric order (1036 follows 1037 and 60202 follows 60203), so look
 * codes up by name.
 */
package com.galveno.jlcore.consent;

public final class ErrorCode {

    private ErrorCode() {
    }

    /**
     * Being static final ints, these values are inlined into the code that uses them, so changing
     * one needs every user recompiled.
     */
    public static final int SUCCESS = 1000;

    /**
     * 参数异常
     */
    public static final int PARAM_ISSUE = 1004;
    /**
     * 该账号已注册
     */
    public static final int EXIST_ACCOUNT = 1005;
    /**
     * 其他错误
     */
    public static final int OTHERS = 1011;
    /**
     * 请求太频繁
     */
    public static final int TOO_OFTEN = 1013;
    /**
     * 密码错误
     */
    public static final int WRONG_PWD = 1018;
    /**
     * 验证码错误
     */
    public static final int WRONG_CODE = 1020;
    /**
     * 手机号已存在
     */
    public static final int EXIST_PHONE = 1022;
    /**用户不存在*/
    public static final int NONE_ACCOUNT = 1023;
    /**
     * 短信次数已达上限
     */
    public static final int SMS_LIMIT = 1032;
    /**
     * 手机号已绑定(不可以重复绑定)
     */
    public static final int ALREADY_BIND_PHONE = 1033;
    /**
     * 用户已填写年龄，且为成年
     */
    public static final int USER_ALREADY_ADULT_FILLED = 1034;
    /**
     * 账号达到注册数上限
     */
    public static final int ACCOUNT_REGISTER_LIMIT = 1037;
    /**
     * 当前用户没有防沉迷的年龄记录
     */
    public static final int USER_NO_ADULT_VERIFY_FILLED = 1036;
    /**
     * 订单Id缺失
     */
    public static final int ORDER_ID_MISS = 1042;
    /**
     * 请求冲突，再次请求
     */
    public static final int AGAIN_REQUEST = 1047;

    /**
     * 登录失败
     */
    public static final int LOGIN_MISS = 60103;

    /**
     * 登录取消
     */
    public static final int LOGIN_CANCEL = 60104;

    /**
     * 支付接口异常,请重试
     */
    public static final int PAY_API_ERROR = 60203;

    /**
     * 支付接口请求超时,请重试
     */
    public static final int PAY_TIME_OUT = 60202;

    /**
     * 支付取消
     */
    public static final int PAY_CANCEL = 60204;

    /**
     * YSDK登录失败
     */
    public static final int YSDK_LOGIN_MISS = 60301;

    /**
     * YSDK登录超时
     */
    public static final int YSDK_LOGIN_TIME_OUT = 60302;

    /**
     * YSDK登录结果通知失败
     */
    public static final int YSDK_LOGIN_NOTIFY_FAILURE = 60303;

    /**
     * 支付金额不合法
     */
    public static final int YSDK_PAY_AMOUNT_ILLEGAL = 60304;

    /**
     * 该手机号不允许登录
     */
    public static final int PHONE_ILLEGAL = 60401;

    /**
     * 用户支付金额限制
     */
    public static final int USER_PAY_LIMIT = 60402;

}
