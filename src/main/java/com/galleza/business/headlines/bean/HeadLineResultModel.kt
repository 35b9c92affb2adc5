/*
 * Response holder whose optional data carries default content strings, a list of config items and
 * an integer gold count; each config item's four integer fields start at -1.
 */
package com.galleza.business.headlines.bean

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.BaseModel

class HeadLineResultModel : BaseModel() {
  var data: HeadLineModel? = null

  class HeadLineModel : ProguardKeep {
    var default_content: List<String>? = null
    var config: List<ConfigItem>? = null
    var gold: Int = 0
  }

  class ConfigItem : ProguardKeep {
    var type = -1
    var price = -1
    var hammer = -1
    var luck_value = -1
  }
}
