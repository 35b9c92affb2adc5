/*
 * Lets the user pick a room mode from two images. Tapping the game image sends ("game", 1) and
 * tapping the pastime image sends ("play", 0) to the single registered listener. The question icon
 * shows or hides a tip panel. All three click handlers drop taps that ClickUtils.isFastClick
 * flags. Mode taps made before setChooseRoomModeListener is called do nothing because the listener
 * is still null.
 */
package com.quavatro.cyvozo.business.room.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView

/**
 * attrs and defStyleAttr are accepted for XML inflation, but only context is forwarded to
 * CyvoZoBaseView.
 */
class ChooseRoomModeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CyvoZoBaseView(context) {

    /**
     * Only one listener is held at a time; it stays null until set, and each new setter call
     * replaces the previous one.
     */
    private var roomModeListener: ((String, Int) -> Unit)? = null

    init {
        // The layout must be inflated before the findViewById calls below, or they would find no
        // views.
        this.setContentView(R.layout.view_choose_room_mode)
        val rlQuestionTip = findViewById<RelativeLayout>(R.id.rlQuestionTip)
        // The tip starts hidden, and INVISIBLE keeps its space in the layout.
        rlQuestionTip.visibility = View.INVISIBLE
        val ivQuestion = findViewById<ImageView>(R.id.ivQuestion)
        ivQuestion.setOnClickListener {
            if (ClickUtils.isFastClick(it)) {
                return@setOnClickListener
            }
            toggleQuestionTip()
        }
        val ivGameMode = findViewById<ImageView>(R.id.ivGameMode)
        ivGameMode.setOnClickListener {
            if (ClickUtils.isFastClick(it)) {
                return@setOnClickListener
            }
            // The Int reaches the parameter the setter names isOrientation: game mode passes 1 and
            // pastime mode passes 0.
            roomModeListener?.invoke("game", 1)
        }
        val ivPastimeMode = findViewById<ImageView>(R.id.ivPastimeMode)
        ivPastimeMode.setOnClickListener {
            if (ClickUtils.isFastClick(it)) {
                return@setOnClickListener
            }
            roomModeListener?.invoke("play", 0)
        }
    }

    private fun toggleQuestionTip() {
        val rlQuestionTip = findViewById<RelativeLayout>(R.id.rlQuestionTip)
        // It flips only between VISIBLE and INVISIBLE, so any other state, such as GONE, becomes
        // VISIBLE on the next tap.
        rlQuestionTip.visibility = if (rlQuestionTip.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Calling this again replaces the earlier listener instead of adding a second one.
     */
    fun setChooseRoomModeListener(chooseRoomModeListener: (mode: String, isOrientation: Int) -> Unit) {
        this.roomModeListener = chooseRoomModeListener
    }

    companion object
}
