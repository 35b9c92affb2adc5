/*
 * TagAdapter uses this callback to report each tapped tag to the dialog.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.dialog

import com.quavatro.cyvozo.common.plugin.model.RoomTag

interface TagSelectListener {

    fun onTagSelected(tag: RoomTag)
}
