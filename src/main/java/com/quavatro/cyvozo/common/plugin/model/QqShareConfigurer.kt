/*
 * Overwrites four fields of the given FromEntity with fixed QQ share values.
 */
package com.quavatro.cyvozo.common.plugin.model

internal object QqShareConfigurer : (FromEntity) -> Unit {

    override fun invoke(it: FromEntity) {
        it.sourceName = "qq"
        it.umeng = "qq"
        it.server = "qq"
        it.tracker = "16"
    }

}
