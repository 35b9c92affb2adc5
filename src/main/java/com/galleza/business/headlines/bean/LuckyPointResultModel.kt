/*
 * Response holder whose optional data carries one integer luck_point, which starts at zero.
 */
package com.galleza.business.headlines.bean

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.BaseModel

class LuckyPointResultModel : BaseModel() {

  var data: Data? = null

  class Data : ProguardKeep {
    var luck_point: Int = 0
  }
}
