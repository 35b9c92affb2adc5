/*
 * Loaded result of a background load: one page of items, and whether it is the first page.
 */
package com.quavatro.cyvozo.business.audio.background.vm

import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo

class BackgroundLoadedState(val fromFirstPage: Boolean, val items: List<RoomBgInfo>?) : BackgroundState()
