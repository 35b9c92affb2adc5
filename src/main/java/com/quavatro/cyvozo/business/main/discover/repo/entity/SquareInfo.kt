/*
 * One page of square results: a nullable entry list and has_more, an Int that defaults to 0.
 */
package com.quavatro.cyvozo.business.main.discover.repo.entity

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class SquareInfo(var list_info: List<SquareItemInfo>?, var has_more: Int = 0) : ProguardKeep
