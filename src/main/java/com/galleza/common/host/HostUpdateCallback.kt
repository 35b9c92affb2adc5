package com.galleza.common.host

interface HostUpdateCallback {
    /**
     * @param error 具体错误信息
     * @param canRetry true表示可以进行重试，false表示不可重试
     */
    fun onError(error: Throwable?, canRetry: Boolean)

    fun onSuccess()
}
