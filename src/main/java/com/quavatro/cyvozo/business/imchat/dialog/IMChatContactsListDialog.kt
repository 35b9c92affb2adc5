/*
 * Shows a room contacts list in a bottom dialog that is 530dp tall and full width, hosting a
 * RoomIMChatListView. The caller sets enterId before showing it, and onCreateView passes that
 * value to the list view through its ViewParam extras. While the user is in a room, show enables
 * RoomDialogManager, and dismiss or cancel disables it again. The fragment registers with EventBus
 * on attach and unregisters on detach, and any Token event closes it. onStart and onStop forward
 * resume and pause to the list view.
 */
package com.quavatro.cyvozo.business.imchat.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.LeakDialogFragment
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.imchat.view.RoomIMChatListView
import com.quavatro.cyvozo.business.room.model.manager.RoomManager
import com.quavatro.cyvozo.business.room.ui.RoomDialogManager
import com.quavatro.cyvozo.common.widget.ViewParam
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar
import com.quavatro.cyvozo.mechanism.event.Token
import com.quavatro.cyvozo.utils.DisplayUtils
import de.greenrobot.event.EventBus

class IMChatContactsListDialog() : LeakDialogFragment() {
    /**
     * Read once in onCreateView, so it must be set before the view is created; it stays empty
     * unless the caller sets it.
     */
    var enterId = ""
    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        if (RoomManager.ins().isInRoom) RoomDialogManager.ins().setEnabled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RoomContactsDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mainView = inflater.inflate(R.layout.dialog_room_im_contacts, container, true);
        val param = ViewParam()
        val extras = Bundle();
        // pv_sub is always "0" here; only pv_enter varies.
        extras.putString("pv_enter", enterId)
        extras.putString("pv_sub", "0")
        param.extras = extras
        val pv = mainView.findViewById(R.id.imChatListView) as RoomIMChatListView
        pv.viewParam = param
        return mainView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val d = dialog
        if (d != null) {
            val window = d.window
            if (window != null) {
                val decorView = window.decorView
                // Clearing the decor padding lets the content reach the window edges before the
                // bottom gravity and fixed size are applied.
                decorView.setPadding(0, 0, 0, 0)
                val lp = window.attributes
                lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                lp.height = DisplayUtils.dpToPx(530)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.windowAnimations = R.style.room_userinfo_dialog_anim
                window.attributes = lp
            }
        }
        view?.findViewById<RoomIMChatListView>(R.id.imChatListView)?.onViewHidden()
        view?.findViewById<RoomIMChatListView>(R.id.imChatListView)?.setBackClickListener(object :
            GlobalTitleBar.BackClickListener {
            override fun onBack() {
                dismiss()
            }
        })
    }

    /**
     * Any Token event closes the dialog; EventBus delivers it on the main thread because of the
     * method name.
     */
    fun onEventMainThread(token: Token) {
        dismiss()
    }

    override fun onStart() {
        super.onStart()
        view?.findViewById<RoomIMChatListView>(R.id.imChatListView)?.onActivityResume()
    }


    override fun onStop() {
        super.onStop()
        view?.findViewById<RoomIMChatListView>(R.id.imChatListView)?.onActivityPause()
    }

    override fun dismiss() {
        super.dismiss()
        // Checked again at dismiss time, so if the user left the room while the dialog was open,
        // RoomDialogManager is left unchanged.
        if (RoomManager.ins().isInRoom) {
            RoomDialogManager.ins().setEnabled(false)
        }
    }

    /**
     * A cancel by the back key or an outside touch arrives here rather than through dismiss, so
     * the same disable step is repeated.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        if (RoomManager.ins().isInRoom) {
            RoomDialogManager.ins().setEnabled(false)
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The check avoids registering twice if onAttach runs again while the fragment is still
        // registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }
}
