/*
 * Shows a non-cancellable, one-loop SVGA animation of the top-ranked user on the winning side of a
 * PK. The companion `show` finds that user in the rank model and copies the icon and uid, the pk
 * id and the winning live id onto a new dialog before showing it. After the view exists,
 * `onActivityCreated` sizes the window and picks an asset from `side`. It then parses the asset,
 * puts the user's thumbnail into it and plays it. The end of the animation, a parse error and
 * missing input all end in `dismiss`, which can then open the privilege dialog.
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
import com.quavatro.cyvozo.business.room.model.manager.RoomManager
import com.quavatro.cyvozo.business.room.pk.RoomPkManager
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.image2.ScaleImageUtils
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.render.SvgaCallbackAdapter
import com.quavatro.cyvozo.utils.dpToPx
import com.opensource.iksvgaplayer.IKSVGAImageView
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

/**
 * PK结束后播放获胜方MVP动画的弹窗
 */
class AudioRoomPkWinnerMVPDialog : LeakDialogFragment() {

    /**
     * 0 picks the red asset and 1 the blue one; the default 2 matches neither, so an instance not
     * built by `show` dismisses itself.
     */
    private var side = 2
    private var winnerIcon: String = ""
    /**
     * Compared with the current user's uid in `dismiss`; stays 0 when the first rank entry has no
     * uid.
     */
    private var winnerUid: Int = 0
    /**
     * An empty id stops `dismiss` from opening the privilege dialog.
     */
    private var pkId = ""
    private var winLiveId = ""
 
    companion object {
        /**
         * Returns without showing anything when the context is null or has no fragment activity.
         * It also returns when the winning live id matches neither side, or when that side's first
         * rank entry or its icon is missing.
         */
        fun show(context: Context?, model: RoomPkRankModel?, side: Int) {
            if (context == null) {
                return
            }
            context.findFragmentActivity()?.also{ activity ->
                val winnerLiveId = model?.info?.pk_result_info?.win_liveid
                var winnerIcon = ""
                var winnerUid = 0
                // If both ids are null the comparison is true, but the icon lookup then yields
                // null and `?: return` exits.
                if (winnerLiveId == model?.info?.a_info?.liveid) {
                    // `also` is inline, so this `return` leaves `show` itself. Example: when
                    // `win_liveid` equals side A's liveid, entry 0 of A's rank list supplies the
                    // icon.
                    winnerIcon = model?.info?.pk_result_info?.a_result?.rank_list?.getOrNull(0)?.icon ?: return
                    winnerUid = model?.info?.pk_result_info?.a_result?.rank_list?.getOrNull(0)?.uid ?: 0
                } else if (winnerLiveId == model?.info?.b_info?.liveid) {
                    winnerIcon = model?.info?.pk_result_info?.b_result?.rank_list?.getOrNull(0)?.icon ?: return
                    winnerUid = model?.info?.pk_result_info?.b_result?.rank_list?.getOrNull(0)?.uid ?: 0
                } else {
                    return
                }

                // The fields are set on the instance before `show`, so they are in place by the
                // time `onActivityCreated` reads them.
                AudioRoomPkWinnerMVPDialog().also {
                    it.side = side
                    it.winnerIcon = winnerIcon
                    it.winnerUid = winnerUid
                    it.pkId = model?.info?.pk_base_info?.pk_id ?: ""
                    it.winLiveId = model?.info?.pk_result_info?.win_liveid ?: ""
                }.show(activity.supportFragmentManager, "AudioRoomPkWinnerMVPDialog")
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentBackgroundDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_room_pk_winner_mvp, container, false)
    }




    /**
     * The dialog is made non-cancellable, so only the code paths below close it. The window is
     * sized to 375 by 200 dp.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        dialog?.apply {
            window?.also {
                this@AudioRoomPkWinnerMVPDialog.setCancelable(false)
                val layoutParams: WindowManager.LayoutParams = it.attributes

                layoutParams.apply {
                    width = 375.dpToPx()
                    height = 200.dpToPx()
                }

                it.attributes = layoutParams
            }
        }

        val assetPath = when(side) {
            0 -> "pk/pk_mvp_red.svga"
            1 -> "pk/pk_mvp_blue.svga"
            else -> null
        }

        // These checks run after the window setup, so a bad `side` or an empty icon still makes
        // the dialog appear and close straight away.
        if (winnerIcon.isEmpty()) {
            dismiss()
            return
        }
        if (assetPath.isNullOrEmpty()) {
            dismiss()
            return
        }

        // With `setLoops(1)` below, `onFinished` fires after a single playthrough, and that closes
        // the dialog.
        requireView().findViewById<IKSVGAImageView>(R.id.svgaImgView).apply {
            callback = object : SvgaCallbackAdapter() {
                override fun onFinished() {
                    dismiss()
                }
            }
        }

        // `assetPath` is non-null here because of the check above.
        SVGAParser(activity).parse(assetPath!!, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val dynamicEntity = SVGADynamicEntity()
                // The thumbnail is a 75 dp square. The key "img_20" has to match an image key
                // inside the SVGA file for the avatar to show.
                val headUrl = ScaleImageUtils.getThumbnailUrl(winnerIcon, 75.dpToPx(), 75.dpToPx())
                dynamicEntity.setDynamicImage(headUrl, "img_20")

                val drawable = SVGADrawable(videoItem, dynamicEntity)

                // Lookups go through `view?`, so if the view is gone when parsing completes, these
                // calls do nothing.
                view?.findViewById<IKSVGAImageView?>(R.id.svgaImgView)?.setImageDrawable(drawable)
                view?.findViewById<IKSVGAImageView?>(R.id.svgaImgView)?.setLoops(1)
                view?.findViewById<IKSVGAImageView?>(R.id.svgaImgView)?.startAnimation()
            }

            override fun onError() {
                dismiss()
                AppLogger.error("AudioRoomPkWinnerMVPDialog parser error")
            }
        })
    }


  

    /**
     * After closing, the privilege dialog opens only if four things hold. The current user is the
     * MVP, the pk id is known, `canShowPop` is false, and the winning live id is the current room.
     * It also needs a current live id.
     */
    override fun dismiss() {
        super.dismiss()


        if (winnerUid == UserManager.ins().uid && pkId.isNotEmpty() && !RoomPkManager.getInstance().canShowPop && winLiveId == RoomManager.ins().roomId) {
            // 显示pk mvp特权弹窗
            RoomManager.ins()?.currentLive?.id?.also {
                AudioRoomPkMVPPrivilegeDialog.show(context, it, pkId, "live")
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

  
}
