/*
 * Holds the rules string, which Gson maps from the JSON key rules.
 */
package com.quavatro.cyvozo.business.audio.share.model

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class ShareRules(@SerializedName("rules") val rules: String) : ProguardKeep
