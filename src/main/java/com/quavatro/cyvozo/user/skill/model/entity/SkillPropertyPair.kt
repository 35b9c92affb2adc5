/*
 * Pairs two nullable property items; the skill adapter shows and edits only the first.
 */
package com.quavatro.cyvozo.user.skill.model.entity

import com.quavatro.cyvozo.common.plugin.model.CardInfo

class SkillPropertyPair(val first: CardInfo.PropertyItem?, val second: CardInfo.PropertyItem?)
