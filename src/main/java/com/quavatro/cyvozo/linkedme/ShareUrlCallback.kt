/*
 * Receives a generated share link; an empty errorMessage means success.
 */
package com.quavatro.cyvozo.linkedme

/**
 * 分享链接生成回调接口
 */
interface ShareUrlCallback {
    fun onResult(url: String, errorMessage: String)
}
