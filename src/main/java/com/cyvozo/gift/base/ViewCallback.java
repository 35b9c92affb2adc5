package com.cyvozo.gift.base;

/**
 * Has no methods. CyvoZoBaseView keeps an empty anonymous instance of it.
 */
public interface ViewCallback {
}
