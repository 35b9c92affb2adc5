/*
 * Counts returned by both remain-time requests, passed unchanged to onRemainTimeResult.
 */
package com.quavatro.cyvozo.business.audio.share.model

import com.quavatro.cyvozo.common.plugin.model.BaseModel

class NoticeRemainTime : BaseModel() {
    var residue: Int = 0
    var fans_num: Int = 0
    var limit: Int = 0
}
