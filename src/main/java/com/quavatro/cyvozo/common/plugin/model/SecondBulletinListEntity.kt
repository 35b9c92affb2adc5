/*
 * Returns the FromEntity FromRegistry gives for the key "second_bulletin_list".
 */
package com.quavatro.cyvozo.common.plugin.model

internal object SecondBulletinListEntity : () -> FromEntity {

    override fun invoke(): FromEntity {
        return FromRegistry.getByKey("second_bulletin_list")
    }

}
