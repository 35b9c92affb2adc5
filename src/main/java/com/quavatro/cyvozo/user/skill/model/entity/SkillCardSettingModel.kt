/*
 * Holds a mutable, nullable list of CardInfo entries on top of BaseModel.
 */
package com.quavatro.cyvozo.user.skill.model.entity

import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.common.plugin.model.CardInfo

class SkillCardSettingModel : BaseModel() {
    var data: MutableList<CardInfo>? = null
}
