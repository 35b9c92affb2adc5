/*
 * Hosts the background list page. It copies the launching intent's extras into a ViewParam and
 * shows RoomBackgroundListView, so the live id and selected background id reach that view.
 */
package com.quavatro.cyvozo.business.audio.background.ui

import android.os.Bundle
import com.galleza.common.ui.app.annotation.StatusBarConfig
import com.quavatro.cyvozo.common.widget.ViewParam
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity

@StatusBarConfig(translucent = true, immersive = true, lightMode = true)
class RoomBackgroundActivity : OnePageSwipebackActivity() {

    override fun initContent() {
        val param = ViewParam().apply {
            this.extras = Bundle(this@RoomBackgroundActivity.intent.extras)
        }
        showView(RoomBackgroundListView::class.java, param)
    }

}
