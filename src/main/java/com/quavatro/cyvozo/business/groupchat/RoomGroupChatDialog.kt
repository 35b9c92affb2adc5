/*
 * Shows a group chat as a bottom panel by hosting GroupChatFragment in a child fragment container.
 * show() stores the group id in arguments. onActivityCreated sizes the window and adds the
 * fragment with the same id, and the fragment's back callback closes the dialog. While the dialog
 * is attached and the user is in a room, the room dialog manager is disabled; it is enabled again
 * on detach.
 */
package com.quavatro.cyvozo.business.groupchat

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.LeakDialogFragment
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.room.model.manager.RoomManager
import com.quavatro.cyvozo.business.room.ui.RoomDialogManager
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.utils.classTag
import com.quavatro.cyvozo.utils.dpToPx
import com.quavatro.cyvozo.utils.showToast

/**
 * 群聊弹窗
 */
class RoomGroupChatDialog : LeakDialogFragment() {

    companion object {
        fun show(context: Context?, groupId: Int) {
            // A null context, or one without a FragmentActivity, returns without showing anything.
            context ?: return
            val activity = findFragmentActivity(context) ?: return
            val dialog = RoomGroupChatDialog().apply {
                arguments = Bundle().also {
                    it.putInt("group_id", groupId)
                }
            }
            dialog.show(activity.supportFragmentManager, classTag())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE drops the title bar, and the custom theme supplies the rest of the window
        // look.
        setStyle(STYLE_NO_TITLE, R.style.RoomGroupChatDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_group_chat, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Zero decor padding plus MATCH_PARENT width lets the panel span the screen edge to edge,
        // pinned to the bottom at a fixed height with its own enter and exit animation.
        dialog?.window?.run {
            decorView.setPadding(0, 0, 0, 0)
            val layoutParams = attributes
            layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            layoutParams.height = 530.dpToPx()
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.windowAnimations = R.style.room_userinfo_dialog_anim
            attributes = layoutParams
        }
        // Missing arguments yield 0, which counts as invalid along with any negative id.
        val groupId = arguments?.getInt("group_id") ?: 0
        if (groupId <= 0) {
            showToast("")
            dismiss()
        }
        val chatFragment = GroupChatFragment().also {
            it.arguments = Bundle().apply {
                putInt("group_id", groupId)
            }
            it.setBackCallback {
                dismiss()
            }
        }
        // commitAllowingStateLoss lets the add proceed even after state has been saved, though the
        // transaction may then be lost if the fragment state is restored.
        childFragmentManager
            .beginTransaction()
            .add(requireView().findViewById<FragmentContainerView>(R.id.fragmentLayout).id, chatFragment)
            .commitAllowingStateLoss()
    }

    override fun onDetach() {
        super.onDetach()
        // The manager is re-enabled only while still in a room, mirroring the check in onAttach.
        if (RoomManager.ins().isInRoom) {
            RoomDialogManager.ins().setEnabled(true)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (RoomManager.ins().isInRoom) {
            RoomDialogManager.ins().setEnabled(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
