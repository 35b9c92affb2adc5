/*
 * Stores the privacy-consent flag in a boolean preference under a fixed key, defaulting to false.
 * isAgreed reads it and markAgreed sets it to true.
 */
package com.quavatro.cyvozo.business.commercial.launcher.privacy

import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper

/**
 * 记录是否已同意
 * */
class PrivacyPrefs {
    companion object {

        private val agreePrefs: PreferenceHelper.BooleanPreference?

        init {
            agreePrefs = PreferenceHelper.booleanPreference("IS_AGREE_PRIVACY", false)
        }

        /**
         * A null preference reads as not agreed, and markAgreed then has no effect.
         */
        fun isAgreed(): Boolean {
            return agreePrefs?.get() ?: false
        }

        fun markAgreed() {
            agreePrefs?.set(true)
        }
    }
}
