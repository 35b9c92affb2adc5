/*
 * Carries one highlight: a color string, an action with its extra value, and a start–end range.
 */
package com.quavatro.cyvozo.business.groupchat.utils

import com.quavatro.cyvozo.base.utils.ProguardKeep

class HighLight : ProguardKeep {
    var color = ""
    var extra = ""
    var action = ""
    var range: List<Int> = emptyList()
}
