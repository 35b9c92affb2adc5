/*
 * Response holder whose optional data carries one integer point, which starts at zero.
 */
package com.galleza.business.headlines.bean

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.BaseModel

class PublishResultModel : BaseModel() {

  var data: Data? = null

  class Data : ProguardKeep {
    var point: Int = 0
  }
}
