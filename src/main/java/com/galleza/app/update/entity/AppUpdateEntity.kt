/*
 * Carries the update dialog's title, button texts, no-newest text and update id as an
 * UpdateEntity.
 */
package com.galleza.app.update.entity

import com.galleza.common.appupdate.entity.UpdateEntity
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class AppUpdateEntity(
        val title: String,
        val negativeText: String,
        val positiveText: String,
        val noNewestText: String,
        val updateId: Int) : UpdateEntity(), ProguardKeep
