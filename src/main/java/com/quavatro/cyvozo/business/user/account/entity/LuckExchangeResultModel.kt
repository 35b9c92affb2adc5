/*
 * Luck exchange response whose point defaults to -1, which tells an absent field apart from zero.
 */
package com.quavatro.cyvozo.business.user.account.entity

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.BaseModel

class LuckExchangeResultModel: BaseModel() {
    var data:Data? = null
    class Data :ProguardKeep{
        var point:Int=-1
    }
}
