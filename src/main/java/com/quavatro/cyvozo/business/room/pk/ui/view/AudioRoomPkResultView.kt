/*
 * Shows the result of a room PK battle, with each room's name, a score bar, up to three top
 * contributors per side and a win, lose or draw head for each room. bindResult decides which side
 * is the current room by matching each side's liveid against RoomManager's roomId, then fills
 * every widget from the side-ordered data. The chosen rank lists are kept in fields so that later
 * slot taps, routed through onClick, can open the matching contributor's user-info dialog. Until
 * bindResult runs both lists are empty, so slot taps do nothing.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.room.model.manager.RoomManager
import com.quavatro.cyvozo.business.room.pk.RoomPkManager
import com.quavatro.cyvozo.business.room.pk.RoomPkTracker
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankInfoModel
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel
import com.quavatro.cyvozo.business.room.ui.dialog.RoomUserInfoDialog
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.mechanism.font.TypefaceCache
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.utils.getViewLifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements View.OnClickListener itself so the six contributor slots can share one handler, which
 * tells them apart by view id.
 */
class AudioRoomPkResultView @JvmOverloads constructor(
    val mContext: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : ConstraintLayout(mContext, attr, defStyle), View.OnClickListener {

    companion object {
        /**
         * Number of contributor slots per side, matching the three slot views each side has in the
         * layout; rank lists are cut to this length before binding.
         */
        const val GIFTER_MAX_COUNT = 3
    }

    /**
     * Contributors shown on the left, which is always the current room's side; bindResult replaces
     * it and showLeftRankUser reads it.
     */
    private var leftRankList: List<RoomPkRankInfoModel> = emptyList()
    /**
     * Contributors of the opposing room, shown on the right; filled and read in the same way as
     * leftRankList.
     */
    private var rightRankList: List<RoomPkRankInfoModel> = emptyList()

    /**
     * Inflates the layout into this view and attaches the shared click handler to all six slot
     * containers; their ids are the ones onClick maps to list positions.
     */
    init {
        inflate(mContext, R.layout.view_room_pk_result, this)
       findViewById<ConstraintLayout>(R.id.rl_l_1).setOnClickListener(this)
       findViewById<ConstraintLayout>(R.id.rl_l_2).setOnClickListener(this)
       findViewById<ConstraintLayout>(R.id.rl_l_3).setOnClickListener(this)
       findViewById<ConstraintLayout>(R.id.rl_r_1).setOnClickListener(this)
       findViewById<ConstraintLayout>(R.id.rl_r_2).setOnClickListener(this)
       findViewById<ConstraintLayout>(R.id.rl_r_3).setOnClickListener(this)
    }


    /**
     * Binds a finished PK: the room whose liveid equals the current roomId goes on the left, the
     * other on the right, so a_result and b_result swap sides when the current room is b. type
     * picks the heads (0 left wins, 1 right wins, 2 draw). tapToRoom runs after the jump to the
     * other room starts. If the current room matches neither side, both scores stay 0 and the rank
     * lists keep the values from the previous call.
     */
    fun bindResult(pkModel: RoomPkRankModel?, type: Int, tapToRoom: (() -> Unit)?) {
        var leftScore = 0
        var rightScore = 0
        when {
            // The current room is side a, so a's data goes on the left and b's on the right.
            pkModel?.info?.a_info?.liveid == RoomManager.ins().roomId -> {
                leftRankList = pkModel?.info?.pk_result_info?.a_result?.rank_list ?: emptyList()
                rightRankList = pkModel?.info?.pk_result_info?.b_result?.rank_list ?: emptyList()
                leftScore = pkModel?.info?.pk_result_info?.a_result?.all_score ?: 0
                rightScore = pkModel?.info?.pk_result_info?.b_result?.all_score ?: 0
                findViewById<TextView>(R.id.selfRoomName).text = pkModel?.info?.a_info?.name
                findViewById<TextView>(R.id.otherRoomName).text = pkModel?.info?.b_info?.name

                // Tapping the opponent's portrait leaves this room for side b's room. Fast repeat
                // taps are dropped so the room switch does not start twice.
                findViewById<SimpleDraweeView>(R.id.otherCharmPortrait)?.setOnClickListener {
                    if (ClickUtils.isFastDoubleClick(it)) {
                        return@setOnClickListener
                    }
                    // The cached rank model is cleared before entering the other room. Nothing
                    // happens if side b has no liveid, and tapToRoom is not called either.
                    it.getViewLifecycleScope().launch(Dispatchers.Main) {
                        RoomPkManager.getInstance().clearRankModel()
                        pkModel?.info?.b_info?.liveid?.let { b->
                            DMGT.enterRoomById(context, b, FromRegistry.roomPk)
                            RoomPkTracker.trackPkLuserClick("other")
                            tapToRoom?.invoke()
                        }
                    }
                }
            }
            // Mirror case: the current room is side b, so b's results go on the left, and the
            // portrait tap leads to side a's room.
            pkModel?.info?.b_info?.liveid == RoomManager.ins().roomId -> {
                leftRankList = pkModel?.info?.pk_result_info?.b_result?.rank_list ?: emptyList()
                rightRankList = pkModel?.info?.pk_result_info?.a_result?.rank_list ?: emptyList()
                leftScore = pkModel?.info?.pk_result_info?.b_result?.all_score ?: 0
                rightScore = pkModel?.info?.pk_result_info?.a_result?.all_score ?: 0
                findViewById<TextView>(R.id.selfRoomName).text = pkModel?.info?.b_info?.name
                findViewById<TextView>(R.id.otherRoomName).text = pkModel?.info?.a_info?.name

                findViewById<SimpleDraweeView>(R.id.otherCharmPortrait)?.setOnClickListener {
                    if (ClickUtils.isFastDoubleClick(it)) {
                        return@setOnClickListener
                    }
                    it.getViewLifecycleScope().launch(Dispatchers.Main) {
                        RoomPkManager.getInstance().clearRankModel()
                        pkModel?.info?.a_info?.liveid?.let { b ->
                            DMGT.enterRoomById(context, b, FromRegistry.roomPk)
                            RoomPkTracker.trackPkLuserClick("other")
                            tapToRoom?.invoke()
                        }
                    }
                }
            }
        }

       // The score bar gets the scores in display order, current room first. The false argument is
       // passed through unchanged to setProgress.
       findViewById<AudioRoomPkProgressBar>(R.id.pkProgressBar).setProgress(leftScore, rightScore, false)

        // Slot widgets are listed in rank order, so that position i in a rank list maps to slot i
        // on screen.
        val myRankAvatars = listOf(
           findViewById<AutoScaleDraweeView>(R.id.l_portrait_1),
           findViewById<AutoScaleDraweeView>(R.id.l_portrait_2),
           findViewById<AutoScaleDraweeView>(R.id.l_portrait_3),
        )
        val myRankNames = listOf(
           findViewById<TextView>(R.id.tv_name_l_1),
           findViewById<TextView>(R.id.tv_name_l_2),
           findViewById<TextView>(R.id.tv_name_l_3),
        )
        val myRankScores = listOf(
           findViewById<TextView>(R.id.tv_rank_l_1),
           findViewById<TextView>(R.id.tv_rank_l_2),
           findViewById<TextView>(R.id.tv_rank_l_3),
        )
        //填充自己的pk数据
        var lastValidIndex = -1
        // take caps the list at three entries. lastValidIndex ends at the last filled slot, for
        // example 1 when two contributors exist, and stays -1 for an empty list.
        leftRankList.take(GIFTER_MAX_COUNT).let {
            for ((index, stat) in it.withIndex()) {
                lastValidIndex = index
                myRankAvatars[index].setImageURI(stat.icon)
                myRankNames[index].text = stat.name
                // The score font comes from TypefaceCache on every bind rather than being set once
                // in init.
                myRankScores[index].typeface = TypefaceCache.getInstance()
                    .loadTypeface(context?.assets, "Komet_Pro_Heavy_Italic.otf")
                myRankScores[index].text = stat.score.toString()
                // gender 1 gets the blue heart, any other the red one
                myRankScores[index].setCompoundDrawablesRelativeWithIntrinsicBounds(
                    if (stat.gender == 1) R.drawable.make_friend_link_heart_blue else R.drawable.make_friend_link_heart_red,
                    0,
                    0,
                    0
                )
                // The score is made visible again here because an earlier bind with fewer
                // contributors may have hidden it.
                myRankScores[index].visibility = View.VISIBLE
            }

        }
        //补充默认初始数据
        for (i in lastValidIndex + 1 until GIFTER_MAX_COUNT) {
            // Slots with no contributor get an empty image URI, placeholder text and a hidden
            // score. For example, with two contributors lastValidIndex is 1, so only slot 2 is
            // cleared; with none, all three are cleared.
            myRankAvatars[i].setImageURI("")
            myRankNames[i].text = "虚位以待"
            myRankScores[i].visibility = View.GONE
        }
        //对方的pk数据展示
        val otherRankAvatars = listOf(
           findViewById<AutoScaleDraweeView>(R.id.r_portrait_1),
           findViewById<AutoScaleDraweeView>(R.id.r_portrait_2),
           findViewById<AutoScaleDraweeView>(R.id.r_portrait_3),
        )
        val otherRankNames = listOf(
           findViewById<TextView>(R.id.tv_name_r_1),
           findViewById<TextView>(R.id.tv_name_r_2),
           findViewById<TextView>(R.id.tv_name_r_3),
        )
        val otherRankScores = listOf(
           findViewById<TextView>(R.id.tv_rank_r_1),
           findViewById<TextView>(R.id.tv_rank_r_2),
           findViewById<TextView>(R.id.tv_rank_r_3),
        )
        // The index is reset so the right side's placeholder fill starts from its own count, not
        // the left side's.
        lastValidIndex = -1
        rightRankList.take(GIFTER_MAX_COUNT).let {
            for ((index, stat) in it.withIndex()) {
                lastValidIndex = index
                otherRankAvatars[index].setImageURI(stat.icon)
                otherRankNames[index].text = stat.name
                otherRankScores[index].typeface = TypefaceCache.getInstance()
                    .loadTypeface(context?.assets, "Komet_Pro_Heavy_Italic.otf")
                otherRankScores[index].text = stat.score.toString()
                // gender 1 gets the blue heart, any other the red one
                otherRankScores[index].setCompoundDrawablesRelativeWithIntrinsicBounds(
                    if (stat.gender == 1) R.drawable.make_friend_link_heart_blue else R.drawable.make_friend_link_heart_red,
                    0,
                    0,
                    0
                )
                otherRankScores[index].visibility = View.VISIBLE
            }

        }
        //补充默认初始数据
        for (i in lastValidIndex + 1 until GIFTER_MAX_COUNT) {
            otherRankAvatars[i].setImageURI("")
            otherRankNames[i].text = "虚位以待"
            otherRankScores[i].visibility = View.GONE
        }
        // Any type other than 0, 1 or 2 leaves both head images and the MVP badges as they were.
        when (type) {
            0 -> {
               //自己赢了
               findViewById<SimpleDraweeView>(R.id.selfCharmPortrait).setActualImageResource(R.drawable.icon_room_pk_head_win)
               findViewById<SimpleDraweeView>(R.id.otherCharmPortrait).setActualImageResource(R.drawable.icon_room_pk_head_lose)
                // The MVP badge goes on the winning side's first slot only if that side has at
                // least one contributor. It shrinks the rank text to 7sp, hides the rank icon and
                // shows the MVP background.
                if (leftRankList.getOrNull(0) != null) {
                    findViewById<TextView>(R.id.tv_l_1).setTextSize(TypedValue.COMPLEX_UNIT_SP, 7f)
                    findViewById<TextView>(R.id.tv_l_1).text = "MVP"
                    findViewById<ImageView>(R.id.iv_l_1).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.mvp_bg_l).visibility = View.VISIBLE
                }
            }
            1 -> {
                //对方赢了
               findViewById<SimpleDraweeView>(R.id.selfCharmPortrait).setActualImageResource(R.drawable.icon_room_pk_head_lose)
               findViewById<SimpleDraweeView>(R.id.otherCharmPortrait).setActualImageResource(R.drawable.icon_room_pk_head_win)
                if (rightRankList.getOrNull(0) != null) {
                    findViewById<TextView>(R.id.tv_r_1).setTextSize(TypedValue.COMPLEX_UNIT_SP, 7f)
                    findViewById<TextView>(R.id.tv_r_1).text = "MVP"
                    findViewById<ImageView>(R.id.iv_r_1).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.mvp_bg_r).visibility = View.VISIBLE
                }
            }
            // On a draw no MVP badge is set and each side gets its own side-specific head.
            2 -> {
                //平局
               findViewById<SimpleDraweeView>(R.id.selfCharmPortrait).setActualImageResource(R.drawable.icon_room_pk_head_l)
               findViewById<SimpleDraweeView>(R.id.otherCharmPortrait).setActualImageResource(R.drawable.icon_room_pk_head_r)
            }
        }
    }

    /**
     * Fast repeat taps are ignored. Each slot id maps to a zero-based position in its side's rank
     * list, for example rl_r_2 maps to right position 1.
     */
    override fun onClick(v: View?) {
        v?.let {
            if (ClickUtils.isFastDoubleClick(it)) {
                return
            }

            when (v.id) {
                R.id.rl_l_1 -> showLeftRankUser(0)
                R.id.rl_l_2 -> showLeftRankUser(1)
                R.id.rl_l_3 -> showLeftRankUser(2)
                R.id.rl_r_1 -> showRightRankUser(0)
                R.id.rl_r_2 -> showRightRankUser(1)
                R.id.rl_r_3 -> showRightRankUser(2)
            }
        }

    }

    /**
     * getOrNull makes a tap on an empty slot, or one past the list's end, do nothing. Only the uid
     * is copied into a new UserModel before the dialog opens with the roomPk source, and the tap
     * is tracked as the current room's contributor.
     */
    private fun showLeftRankUser(index: Int) {
        leftRankList.getOrNull(index)?.let {
            val user = UserModel().apply { id = it.uid }
            RoomUserInfoDialog.showFromContext(mContext, user, FromRegistry.roomPk.server)
            RoomPkTracker.trackCtrbUserClick("curr")
        }
    }

    /**
     * Same as showLeftRankUser but reads the opposing room's list and tracks the tap under
     * "other".
     */
    private fun showRightRankUser(index: Int) {
        rightRankList.getOrNull(index)?.let {
            val user = UserModel().apply { id = it.uid }
            RoomUserInfoDialog.showFromContext(mContext, user, FromRegistry.roomPk.server)
            RoomPkTracker.trackCtrbUserClick("other")
        }
    }

}
