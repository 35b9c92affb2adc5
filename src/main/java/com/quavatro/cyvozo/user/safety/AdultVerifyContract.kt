package com.quavatro.cyvozo.user.safety

interface AdultVerifyContract {
    /**年龄验证结果回调
     * param verify ：是否实名 1：是；0：未实名
     * param lock : 是否锁定--- true：不可修改；false：可以修改
     */
    interface VerifyCallback {
        /**
         * Also called with verify 1 and lock false when the request fails or errors.
         */
        fun onVerifyResult(verify: Int, lock: Boolean)
    }
}
