/*
 * Gson model whose JSON keys cards and audio fill the two fields, which stay null when absent.
 */
package com.quavatro.cyvozo.common.plugin.model

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

class SkillCardInfo : ProguardKeep {

    @SerializedName("cards")
    var cardInfos: List<CardInfo>? = null
    @SerializedName("audio")
    var voiceInfo: VoiceInfo? = null
}
