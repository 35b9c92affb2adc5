/*
 * AB-test condition that matches only when the tag set is non-empty and contains the literal
 * "1004"; null or empty sets never match.
 */
package com.quavatro.cyvozo.mechanism.abtest.rule

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils

class ContainsTagCondition : ABTestCondition {

    override fun matches(parameter: Set<String>?): Boolean = if (!CollectionUtils.isEmpty(parameter)) {

        parameter!!.contains("1004")

    } else {

        false
    }

    companion object
}
