package com.galleza.common.gmpay.base;

/**
 * 支付参数基类
 */
public interface PayInfo {
}
