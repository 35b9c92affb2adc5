/*
 * Server switch flag; only the value 1 counts as shown.
 */
package com.quavatro.cyvozo.business.imchat.manager

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GreetCheckoutSwitchModel(val switch : Int) : ProguardKeep {

    val show: Boolean
        get() = (switch == 1)
}
