/*
 * Acts as the target of the service notification: it opens the main screen when the floating view
 * manager is enabled, otherwise the audio room screen, then finishes so it leaves no screen of its
 * own.
 */
package com.quavatro.cyvozo.business.audio.club.service

import android.content.Intent
import android.os.Bundle

import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity
import com.quavatro.cyvozo.business.main.ui.MainActivity
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.view.FloatingViewManager

class DispatcherActivity : CyvoZoBaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity: Class<*> = if (FloatingViewManager.getInstance().isEnabled) {
            MainActivity::class.java
        } else {
            AudioRoomActivity::class.java
        }

        startActivity(Intent(this, activity))
        finish()
    }
}
