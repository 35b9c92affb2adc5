/*
 * Shows a PK contribution ranking dialog with up to three top contributors for each side: the
 * current room on the left and the opponent on the right. The companion show() works out which
 * side of the PK model belongs to this room by comparing live ids with RoomManager's room id. It
 * then stores both lists in the new fragment's fields and shows it. onActivityCreated sizes the
 * window, binds the lists to three fixed slots per side, fills empty slots with a placeholder and
 * sends a show event. Tapping a filled slot opens that user's info dialog and sends a click event
 * naming the side.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.LeakDialogFragment
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.room.model.manager.RoomManager
import com.quavatro.cyvozo.business.room.pk.RoomPkTracker
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankInfoModel
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel
import com.quavatro.cyvozo.business.room.ui.dialog.RoomUserInfoDialog
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.mechanism.font.TypefaceCache
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPkCtrbPopShow
import com.quavatro.cyvozo.tracker.Trackers
import com.quavatro.cyvozo.utils.dpToPx
import kotlinx.android.synthetic.main.dialog_room_pk_rank.*

class AudioRoomPkRankDialog : LeakDialogFragment(), View.OnClickListener {

    /** 左侧（己方）排行榜数据 */
    private var leftRankList: List<RoomPkRankInfoModel> = emptyList()
    /** 右侧（对方）排行榜数据 */
    private var rightRankList: List<RoomPkRankInfoModel> = emptyList()

    // Sets a titleless style with the transparent dialog theme; setStyle has to run here, before
    // the dialog is created, or it has no effect.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentBackgroundDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_room_pk_rank, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Fixes the window at 305 by 220 dp, converted to pixels; if the dialog or its window is
        // null, the size is left unchanged.
        dialog?.window?.let {
            val layoutParams: WindowManager.LayoutParams = it.attributes
            layoutParams.width = dpToPx(305)
            layoutParams.height = dpToPx(220)
            it.attributes = layoutParams
        }
        // All six spacer views are made visible whatever the number of entries on each side.
        leftSpace1.visibility = View.VISIBLE
        leftSpace2.visibility = View.VISIBLE
        leftSpace3.visibility = View.VISIBLE
        rightSpace1.visibility = View.VISIBLE
        rightSpace2.visibility = View.VISIBLE
        rightSpace3.visibility = View.VISIBLE
        // The six slot containers share one listener; onClick maps each view id to a side and a
        // slot index.
        rl_l_1.setOnClickListener(this@AudioRoomPkRankDialog)
        rl_l_2.setOnClickListener(this@AudioRoomPkRankDialog)
        rl_l_3.setOnClickListener(this@AudioRoomPkRankDialog)
        rl_r_1.setOnClickListener(this@AudioRoomPkRankDialog)
        rl_r_2.setOnClickListener(this@AudioRoomPkRankDialog)
        rl_r_3.setOnClickListener(this@AudioRoomPkRankDialog)

        // 左侧排行榜
        val lPortraits = arrayOf(l_portrait_1, l_portrait_2, l_portrait_3)
        val lNames = arrayOf(tv_name_l_1, tv_name_l_2, tv_name_l_3)
        val lRanks = arrayOf(tv_rank_l_1, tv_rank_l_2, tv_rank_l_3)
        // Only the first three entries are shown, and take(3) also accepts shorter lists: with two
        // entries, slots 0 and 1 are filled here and the placeholder loop below handles slot 2.
        val lTop = leftRankList.take(3)
        lTop.forEachIndexed { index, info ->
            lPortraits[index].setImageURI(info.icon)
            lNames[index].text = info.name
            // The score font is fetched through TypefaceCache for every filled slot; if context is
            // null, null assets are passed to the loader.
            lRanks[index].typeface = TypefaceCache.getInstance().loadTypeface(context?.assets, "Komet_Pro_Heavy_Italic.otf")
            lRanks[index].text = info.score.toString()
            // A gender of 1 gets the blue heart as the start drawable; any other value gets the
            // red one.
            lRanks[index].setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (info.gender == 1) R.drawable.make_friend_link_heart_blue else R.drawable.make_friend_link_heart_red,
                0, 0, 0
            )
            lRanks[index].visibility = View.VISIBLE
        }
        // 左侧不足3人，填充占位
        for (i in lTop.size until 3) {
            // Slots from the list size up to index 2 get an empty image URI, the placeholder name
            // and a hidden score, so a list with one entry resets slots 1 and 2.
            lPortraits[i].setImageURI("")
            lNames[i].text = "虚位以待"
            lRanks[i].visibility = View.GONE
        }

        // 右侧排行榜
        val rPortraits = arrayOf(r_portrait_1, r_portrait_2, r_portrait_3)
        val rNames = arrayOf(tv_name_r_1, tv_name_r_2, tv_name_r_3)
        val rRanks = arrayOf(tv_rank_r_1, tv_rank_r_2, tv_rank_r_3)
        // The right side mirrors the left step for step, using the opponent's list.
        val rTop = rightRankList.take(3)
        rTop.forEachIndexed { index, info ->
            rPortraits[index].setImageURI(info.icon)
            rNames[index].text = info.name
            rRanks[index].typeface = TypefaceCache.getInstance().loadTypeface(context?.assets, "Komet_Pro_Heavy_Italic.otf")
            rRanks[index].text = info.score.toString()
            rRanks[index].setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (info.gender == 1) R.drawable.make_friend_link_heart_blue else R.drawable.make_friend_link_heart_red,
                0, 0, 0
            )
            rRanks[index].visibility = View.VISIBLE
        }
        // 右侧不足3人，填充占位
        for (i in rTop.size until 3) {
            rPortraits[i].setImageURI("")
            rNames[i].text = "虚位以待"
            rRanks[i].visibility = View.GONE
        }


        // Sends the popup show event on each onActivityCreated call, with the live and show ids
        // read from ClubManagerInstance at that moment.
        Trackers.getInstance().sendTrackData(TrackPkCtrbPopShow().apply {
            live_id  = ClubManagerInstance.getInstance().getLiveId()
            show_id  = ClubManagerInstance.getInstance().getShowId()
        })
    }

    override fun onClick(v: View?) {
        // Null views and taps that ClickUtils reports as a fast double click are ignored.
        v ?: return
        if (ClickUtils.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.rl_l_1 -> showLeftUserInfo(0)
            R.id.rl_l_2 -> showLeftUserInfo(1)
            R.id.rl_l_3 -> showLeftUserInfo(2)
            R.id.rl_r_1 -> showRightUserInfo(0)
            R.id.rl_r_2 -> showRightUserInfo(1)
            R.id.rl_r_3 -> showRightUserInfo(2)
        }
    }

    private fun showLeftUserInfo(index: Int) {
        // getOrNull makes taps on placeholder slots do nothing: with one left entry, index 1 or 2
        // returns before any dialog opens.
        val rankInfo = leftRankList.getOrNull(index) ?: return
        RoomUserInfoDialog.showFromContext(
            activity,
            UserModel().apply { id = rankInfo.uid },
            FromRegistry.roomPking.server
        )
        // The click event is tagged curr for the own side, while showRightUserInfo sends other.
        RoomPkTracker.trackCtrbUserClick("curr")
    }

    private fun showRightUserInfo(index: Int) {
        val rankInfo = rightRankList.getOrNull(index) ?: return
        RoomUserInfoDialog.showFromContext(
            activity,
            UserModel().apply { id = rankInfo.uid },
            FromRegistry.roomPking.server
        )
        RoomPkTracker.trackCtrbUserClick("other")
    }

    companion object {
        /**
         * Returns without showing anything if context is null, if no FragmentActivity is found, or
         * if neither PK side matches the current room.
         */
        fun show(context: Context?, model: RoomPkRankModel?) {
            context ?: return
            val activity = context.findFragmentActivity() ?: return
            var leftList: List<RoomPkRankInfoModel>
            var rightList: List<RoomPkRankInfoModel>
            // If this room is side a, a's rank list goes on the left and b's on the right; if it
            // is side b, the two lists swap, so the own room is shown on the left either way. A
            // missing rank list becomes an empty list.
            if( model?.info?.a_info?.liveid == RoomManager.ins().roomId ){
                leftList = model?.info?.pk_result_info?.a_result?.rank_list?:emptyList()
                rightList = model?.info?.pk_result_info?.b_result?.rank_list?:emptyList()
            }else if(model?.info?.b_info?.liveid == RoomManager.ins().roomId){
                leftList = model?.info?.pk_result_info?.b_result?.rank_list?:emptyList()
                rightList = model?.info?.pk_result_info?.a_result?.rank_list?:emptyList()
            }else{
               return
            }
            // The fields are assigned before show() commits the fragment, so they are already set
            // when onActivityCreated reads them.
            AudioRoomPkRankDialog().apply {
                leftRankList = leftList
                rightRankList = rightList
            }.run {
                show(activity.supportFragmentManager, "AudioRoomPkRankDialog")
            }
        }
    }
}
