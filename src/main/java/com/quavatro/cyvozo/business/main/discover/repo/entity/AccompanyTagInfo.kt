/*
 * A tag entry read from the tag list response, where SerializedName maps select_index and top_id
 * to properties with different names.
 */
package com.quavatro.cyvozo.business.main.discover.repo.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

class AccompanyTagInfo : ProguardKeep {
    @SerializedName("select_index")
    var select = 0
    var sort = 0

    @SerializedName("top_id")
    var topId = 0
    var name: String = ""
}
