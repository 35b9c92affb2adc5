package com.quavatro.cyvozo.network.http.retry;

/**
 * How often and after which delay a failed request is sent again.
 */
public interface RetryStrategy {
    /** Delay in ms before retry number count (1 for the first retry). */
    long getRetryInterval(int count);

    int getMaxRetryCount();
}
