/*
 * Screen that hosts a RoomUnionView and passes it an optional union id from the launching intent.
 * The from extra decides the animations. The default is room, which uses the nav pop animations,
 * and any other value uses the slide-right ones, both on entry in onCreate and on exit in finish,
 * so the exit mirrors the entry. onPause forwards to the view's onActivityPause.
 */
package com.quavatro.cyvozo.business.room.union.ui

import android.content.Intent
import android.os.Bundle
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.room.union.ui.view.RoomUnionView
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity

/**
 * 公会关系房
 *
 */

@ActivityConfig(showTitleBar = true, fullScreen = true, lockOrientation = true)
class RoomUnionActivity : CyvoZoBaseActivity() {

    private var fromSource: String = "room"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_uniom)
        val titleBar = findViewById<IkTitleBar>(R.id.title_bar)
        titleBar.setNavListener { onBackPressed() }
        val intent: Intent = intent
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            fromSource = bundle.getString("from") ?: fromSource
        }
        // Bundle.getInt returns 0 for a missing key, so unionId is null only when there are no
        // extras at all; extras without unionId give the view 0.
        val unionId = bundle?.getInt("unionId") ?: null
        val mRoomUnionView: RoomUnionView = findViewById<RoomUnionView>(R.id.room_union_view)
        mRoomUnionView.setUnionId(unionId)

        if (fromSource == "room") {
            overridePendingTransition(R.anim.nav_pop_left_in, R.anim.empyt_anim)
        } else {
            overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim)
        }
    }

    override fun onPause() {
        super.onPause()
        // The view is looked up again on each pause rather than kept in a field.
        val mRoomUnionView: RoomUnionView = findViewById<RoomUnionView>(R.id.room_union_view)
        mRoomUnionView.onActivityPause()
    }

    override fun finish() {
        super.finish()
        // Set after super.finish() so it applies to this closing, using the fromSource chosen in
        // onCreate.
        if (fromSource == "room") {
            overridePendingTransition(R.anim.empyt_anim, R.anim.nav_left_out)
        } else {
            overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out)
        }
    }

}
