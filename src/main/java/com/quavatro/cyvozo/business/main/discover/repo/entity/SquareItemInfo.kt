/*
 * One square entry: a nullable user, has_reply, which picks SquareAdapter's action icon, and
 * isLast, which makes SquareAdapter draw the entry as the footer.
 */
package com.quavatro.cyvozo.business.main.discover.repo.entity

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.UserModel

data class SquareItemInfo(var user: UserModel?, var has_reply: Boolean = false, var isLast: Boolean = false) : ProguardKeep
