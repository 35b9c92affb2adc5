/*
 * Full-screen preview of one background before the user picks it. It reads the URL, name and id
 * from the launching intent and shows the image and name. Confirming sends a tracking event and
 * returns RESULT_OK with the same intent, so the caller gets back the extras the page was started
 * with. Back returns RESULT_CANCELED, and finish adds a slide-out animation for every exit.
 */
package com.quavatro.cyvozo.business.audio.background.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.galleza.common.ui.app.annotation.StatusBarConfig
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveBackgroundOptClick
import com.quavatro.cyvozo.tracker.Trackers

@StatusBarConfig(translucent = true, immersive = true, lightMode = true)
class RoomBgPreviewActivity : CyvoZoBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.audio_room_background_preview)

        val bgUrl = intent.getStringExtra("key_bg_preview_bg_url")
        val bgName = intent.getStringExtra("key_bg_preview_name")
        // Defaults to 0 when absent and is used only for tracking.
        val bgId = intent.getIntExtra("key_bg_preview_id", 0)

        val titleBar = findViewById<GlobalTitleBar>(R.id.titlebar)
        val drawee = findViewById<SimpleDraweeView>(R.id.room_bg_preview_back)
        val textView = findViewById<TextView>(R.id.room_bg_preview_name)
        val button = findViewById<Button>(R.id.room_bg_preview_confirm)

        titleBar.setTitle("房间预览")
        titleBar.setOnClick(object : GlobalTitleBar.BackClickListener {
            override fun onBack() {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        })
        drawee.setImageURI(bgUrl)
        textView.text = bgName
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val trackData = TrackLiveBackgroundOptClick()
                trackData.background_id = bgId.toString()
                Trackers.getInstance().sendTrackData(trackData)

                // Returning the launching intent passes its extras back unchanged, including the
                // position that RoomBackgroundListView reads as key_bg_preview_position.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

        // Runs in onCreate to replace the default entry transition with a slide in from the right.
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim)
    }

    override fun finish() {
        super.finish()
        // Placed in finish so the slide-out also runs for confirm, title-bar back and system back.
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out)
    }

}
