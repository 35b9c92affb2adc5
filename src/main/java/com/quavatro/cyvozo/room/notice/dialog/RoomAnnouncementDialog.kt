/*
 * Shows the current room's announcement in a full-width dialog anchored to the bottom of the
 * screen. show works only when given a FragmentActivity. onStart lays out the window, makes the
 * notice text scrollable, then loads the announcement. The load fetches from LiveInfoRepo for the
 * live returned by ClubManagerInstance inside launchWithTry. An empty result shows a default
 * message and failures are only logged.
 */
package com.quavatro.cyvozo.room.notice.dialog

import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.LeakDialogFragment
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.audio.repo.LiveInfoRepo
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.utils.launchWithTry

/**
 *
 * 公告页
 *
 */

class RoomAnnouncementDialog : LeakDialogFragment() {

    companion object {
        fun show(context: Context) {
            // Any other Context is silently ignored and no dialog appears.
            if (context is FragmentActivity) {
                RoomAnnouncementDialog().show(
                    context.supportFragmentManager,
                    "RoomAnnouncementDialog"
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set in onCreate, before the dialog is built, for the no-title bottom
        // style to apply.
        setStyle(
            STYLE_NO_TITLE,
            R.style.Room_User_BottomShowDialog
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.layout_dialog_room_notice_new,
            container,
            true
        )
    }

    override fun onStart() {
        super.onStart()
        // Window changes are made in onStart because the dialog's window exists by then. Clearing
        // the decor padding lets MATCH_PARENT really span the screen width.
        dialog?.window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            val layoutParams = attributes
            layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.windowAnimations = R.style.RoomBottomDialogAnimation
            // The edited params are assigned back so the window applies the new gravity, size and
            // animation.
            attributes = layoutParams
        }
        val room_notice = requireView().findViewById<TextView>(R.id.tv_notice)
        room_notice.movementMethod =
            ScrollingMovementMethod.getInstance()
        // Runs on every onStart, so the announcement is fetched again whenever the dialog starts
        // again.
        initData()
    }

    private fun initData() {
        // With no current live, empty ids and a creator id of 0 are still sent to the fetch.
        val live = ClubManagerInstance.getInstance().currentLive()
        launchWithTry(whenTry = {
            val announcementModel = LiveInfoRepo.fetchAnnouncement(
                live?.id ?: "",
                live?.live_type ?: "",
                live?.sub_live_type ?: "",
                live?.creator?.id ?: 0
            )
            requireView().findViewById<TextView>(R.id.tv_notice).text =
                if (announcementModel.announcement?.isNotEmpty() == true) {
                    // A null or empty announcement falls back to the fixed placeholder text.
                    announcementModel.announcement
                } else {
                    "房主太懒了，还没设置公告呢~"
                }
        }, whenCatch = {
            AppLogger.log("RoomAnnouncementDialog Exception:" + it.message)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
