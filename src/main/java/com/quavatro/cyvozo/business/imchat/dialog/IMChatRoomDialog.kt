/*
 * Shows a private chat with one user as a dialog fragment anchored to the bottom of the screen,
 * full screen height, on top of a room. show() packs the user, the peer type and the tracking
 * strings into the arguments. onCreateView hands them to the chat view through a ViewParam.
 * onActivityCreated then sizes the window and wires up the back key, the tap area above the chat
 * and the chat's own back button. Each close path first asks the chat view to handle back and
 * dismisses only when it declines. While in a room, opening enables RoomDialogManager, and
 * dismissing or cancelling disables it.
 */
package com.quavatro.cyvozo.business.imchat.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.LeakDialogFragment
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.business.imchat.manager.IMChatDataManager
import com.quavatro.cyvozo.business.imchat.view.IMChattingView
import com.quavatro.cyvozo.business.room.model.manager.RoomManager
import com.quavatro.cyvozo.business.room.ui.RoomDialogManager
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.common.widget.ViewParam
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.event.Token
import com.quavatro.cyvozo.utils.px
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.dialog_room_privatechat.view.*

class IMChatRoomDialog : LeakDialogFragment() {

    companion object {
        /**
         * Does nothing unless the context is a FragmentActivity, because it needs that activity's
         * support fragment manager, so a null context is ignored. onCreateView reads "peerType"
         * and "userModel" back and passes the whole bundle on as extras.
         */
        fun show(
            context: Context?,
            userModel: UserModel,
            peerType: Int,
            isShield: Boolean,
            followFrom: String,
            pvEnter: String,
            pvManner: String
        ) {
            if (context is FragmentActivity) {
                val fragmentManager = context.supportFragmentManager
                val fragment = IMChatRoomDialog()
                val bundle = Bundle()
                bundle.putBoolean("is_shield", isShield)
                bundle.putBoolean("is_dialog", true)
                bundle.putString("follow_from", followFrom)
                bundle.putString("pv_enter", pvEnter)
                bundle.putString("pv_manner", pvManner)
                bundle.putParcelable("userModel", userModel)
                bundle.putInt("peerType", peerType)
                fragment.arguments = bundle
                fragment.show(fragmentManager, "IMChatRoomDialog")
                // Runs only while in a room, and dismiss and onCancel undo it under the same
                // check.
                if (RoomManager.ins().isInRoom) RoomDialogManager.ins().setEnabled(true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.RoomPrivateChatDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView: View = inflater.inflate(R.layout.dialog_room_privatechat, container, false)

        val viewParam = ViewParam()
        // Missing arguments give peer type 0 and a null user.
        viewParam.peerType = arguments?.getInt("peerType") ?: 0
        viewParam.data = arguments?.getParcelable<UserModel>("userModel")
        viewParam.extras = arguments

        contentView.imChatView.setViewParam(viewParam)
        // The tap area is the screen height less 530.px, so the chat gets the rest below it. If
        // 530.px were 1590 on a 2000 px screen, the tap area would be 410 px tall.
        contentView.click_view.layoutParams = (LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            DensityUtil.getScreenHeight(ContextUtils.getApplication()) - 530.px
        ))
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog?.window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            // The window covers the full screen height, so the area above the chat belongs to
            // click_view. SOFT_INPUT_ADJUST_RESIZE lets the keyboard shrink the window.
            lp.height = DensityUtil.getScreenHeight(ContextUtils.getApplication())
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.windowAnimations = R.style.room_userinfo_dialog_anim
            lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            window.attributes = lp
        }
        val dialog = dialog
        if (null != dialog) {
            // Only the back key's ACTION_UP is acted on, and it is consumed only when the chat
            // view handled it. Otherwise the dialog dismisses and the event still returns false,
            // as down events do.
            dialog.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    val view = view?.findViewById<IMChattingView>(R.id.imChatView)
                    if (view != null && view.handleBackPressed()) {
                        return@setOnKeyListener true
                    } else {
                        dismiss()
                    }
                }

                return@setOnKeyListener false
            }
        }
        // requireView is safe to call here because onCreateView has already returned the content
        // view.
        requireView().findViewById<View>(R.id.click_view).setOnClickListener {
            if (requireView().findViewById<IMChattingView>(R.id.imChatView).handleBackPressed()) {
                return@setOnClickListener
            }
            dismiss()
        }
        // Turns off the default cancel on back or outside touch, so closing goes through the
        // listeners above.
        isCancelable = false
        view?.findViewById<IMChattingView>(R.id.imChatView)?.onViewHidden()
        view?.findViewById<IMChattingView>(R.id.imChatView)?.setBackClickListener {
            if (view?.findViewById<IMChattingView>(R.id.imChatView)?.handleBackPressed() == true) {
                return@setBackClickListener
            }
            dismiss()
        }
    }

    override fun onStart() {
        try {
            // Any exception from starting or resuming the chat view is logged and closes the
            // dialog, unless the fragment is detached, instead of propagating.
            super.onStart()
            view?.findViewById<IMChattingView>(R.id.imChatView)?.onActivityResume()
        } catch (e: Exception) {
            if (!isDetached) dismiss()
            AppLogger.log("IMChatRoomDialog onStart exception:" + e.message)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Every dismissal restarts contact syncing.
        IMChatDataManager.getInstance().startSyncImChatContacts()
        if (RoomManager.ins().isInRoom) RoomDialogManager.ins().setEnabled(false)
    }

    // A cancel only resets the room dialog flag here and does not restart contact syncing.
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        if (RoomManager.ins().isInRoom) RoomDialogManager.ins().setEnabled(false)
    }

    // EventBus calls this on the main thread for each Token posted while the fragment is
    // registered, and it follows the same rule of letting the chat view handle back first.
    fun onEventMainThread(token: Token) {
        view?.let {
            it.findViewById<IMChattingView>(R.id.imChatView)?.let { imChatView ->
                if (imChatView.handleBackPressed()) {
                    return
                }
            }
        }
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The guard avoids registering twice, and onDetach unregisters.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
