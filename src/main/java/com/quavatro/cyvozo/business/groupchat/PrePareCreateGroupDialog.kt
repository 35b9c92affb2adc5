/*
 * Shows an invisible loading dialog that asks the view model to create or look up a room's group
 * chat, then routes on the answer. show() passes the live id through arguments, and onAttach reads
 * it back and binds the view model. onStart subscribes to both result streams and then calls
 * createGroup. A non-positive group id leads to a prompt that may call updateGroup, whose result
 * opens the group info page. A positive id opens the chat or the info page.
 */
package com.quavatro.cyvozo.business.groupchat

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.ViewModelProvider
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.dialog.IkLoadingDialog
import com.quavatro.cyvozo.business.audio.club.AudioClubRole
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.groupchat.bean.CreateGroupBean
import com.quavatro.cyvozo.business.groupchat.viewmodel.CreateGroupViewModel
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGroupEnterClick
import com.quavatro.cyvozo.tracker.Trackers

// 此 Dialog 功能
// 1. 创建房间群聊
// 2. 更新房间群聊的状态
// 3. 跳转至房间群聊
class PrePareCreateGroupDialog : LeakDialogFragment() {

    companion object {
        /**
         * liveId may be null, in which case onStart falls back to the club manager's current room
         * id. If the context has no FragmentActivity, nothing is shown and an error is logged.
         */
        fun show(context: Context, liveId: String?) {
            findFragmentActivity(context)?.let {
                val dialog = PrePareCreateGroupDialog().apply {
                    arguments = Bundle().apply {
                        putString("extra_live_id", liveId)
                    }
                }
                dialog.show(it.supportFragmentManager, "PrePareCreateGroupDialog")
            } ?: AppLogger.e("Show prepare create group dialog need a FragmentActivity context!!")
        }
    }

    private lateinit var viewModel: CreateGroupViewModel
    private var liveId: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoping the view model to this fragment ties its lifetime to the dialog.
        viewModel = ViewModelProvider(this).get(CreateGroupViewModel::class.java)
        liveId = arguments?.getString("extra_live_id")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) =
        IkLoadingDialog(requireContext()).apply {
            setCanceledOnTouchOutside(false)
            setupLoadingView()
        }

    override fun onStart() {
        super.onStart()
        // A dim amount of 0 leaves the screen behind undarkened while the loading view shows.
        dialog?.window?.setDimAmount(0f)

        // Observers are attached before createGroup runs so they receive its result. onStart runs
        // again each time the dialog restarts, which sends the create request again.
        viewModel.getCreateResult.observe(this) { onCreateResult(it) }
        viewModel.getSecondResult.observe(this) { onSecondResult(it) }

        viewModel.createGroup(liveId ?: ClubManagerInstance.getInstance().currentRoomId)
    }

    /**
     * A null result just closes the dialog. Otherwise, id 0 or below means no group yet and leads
     * to the prompt. For example, id 12 with exist 1 enters group 12's chat.
     */
    private fun onCreateResult(result: CreateGroupBean?) {
        result?.let { bean ->
            val groupId = bean.id
            if (groupId <= 0) {
                promptCreateGroup()
            } else {
                enterGroupChat(groupId, bean.exist == 1)
            }
        } ?: dismiss()
    }

    private fun promptCreateGroup() {
        // The user can confirm only when the club is open. Confirming sends updateGroup, whose
        // answer arrives in onSecondResult, and declining dismisses.
        if (AudioClubRole.isClubOpen()) {
            IkAlertDialog.Builder(context)
                .setTitle3("")
                .setMessage("是否开启房间群")
                .setPositiveButton("") { _, _ ->
                    viewModel?.updateGroup(liveId ?: ClubManagerInstance.getInstance().currentRoomId)
                }
                .setNegativeButton("") { _, _ ->
                    dismiss()
                }
                .show()
        } else {
            // When the club is not open, a notice says the room group is not open yet. The loading
            // dialog closes right away and the notice stays on screen.
            IkAlertDialog.Builder(context)
                .setTitle3("")
                .setMessage("房间群尚未开启，快叫厅主来开通吧")
                .setPositiveButton("", null)
                .show()
            dismiss()
        }
    }

    private fun enterGroupChat(groupId: Int, exist: Boolean) {
        // The loading dialog closes before either route opens.
        dismiss()

        // The chat opens directly if the club is open or the group already exists, and an
        // enter-click with source "share" is sent. Otherwise the info page opens with that same
        // source.
        if (AudioClubRole.isClubOpen() || exist) {
            DMGT.openGroupChat(context, groupId)
            TrackGroupEnterClick().apply {
                enter = "share"
                Trackers.getInstance().sendTrackData(this)
            }

        } else {
            DMGT.openGroupInfo(context, groupId, "share")
        }
    }

    /**
     * Handles updateGroup's answer. A null result leaves the dialog open, and any bean opens the
     * info page for its id.
     */
    private fun onSecondResult(result: CreateGroupBean?) {
        result?.let { bean ->
            val groupId = bean.id
            DMGT.openGroupInfo(context, groupId, "")
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
