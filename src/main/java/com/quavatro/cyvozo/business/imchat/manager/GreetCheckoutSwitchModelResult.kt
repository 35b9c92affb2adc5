/*
 * Wraps the switch model as the data of a base API result.
 */
package com.quavatro.cyvozo.business.imchat.manager

import com.galleza.android.network.ApiBaseResult

data class GreetCheckoutSwitchModelResult(val data : GreetCheckoutSwitchModel) : ApiBaseResult()
