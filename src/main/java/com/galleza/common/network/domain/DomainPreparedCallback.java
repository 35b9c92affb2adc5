package com.galleza.common.network.domain;

/**
 * Told once per refresh start whether the domain table could be fetched.
 */
public interface DomainPreparedCallback {
    void onDomainReady();

    /**
     * @param isShowDialog true when there is no cached table to fall back on
     */
    void onDomainError(Throwable e, boolean isShowDialog);

    /**
     * The refresh result: success gives onDomainReady, failure onDomainError.
     */
    default void onPrepared(boolean success, boolean isShowDialog) {
        if (success) {
            onDomainReady();
        } else {
            onDomainError(new Throwable("domain table not fetched"), isShowDialog);
        }
    }
}
