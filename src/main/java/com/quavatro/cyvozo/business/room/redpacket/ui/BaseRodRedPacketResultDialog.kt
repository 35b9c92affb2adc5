/*
 * Base dialog fragment for a red packet result. onAttach reads the live id and the result model
 * from the arguments. onCreate applies a no-title transparent style. onCreateDialog builds
 * OpenRedPacketViewModel. The view inflates the layout the subclass returns, and onViewCreated
 * observes successFlag to switch the next_notice button. Each onStart centres the window at 318.5
 * dp wide, then calls updateContent so the subclass can fill the view.
 */
package com.quavatro.cyvozo.business.room.redpacket.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketResultModel
import com.quavatro.cyvozo.business.room.redpacket.viewmodel.OpenRedPacketViewModel

abstract class BaseRodRedPacketResultDialog : LeakDialogFragment(), View.OnClickListener {
    /**
     * Filled from the "extra_red_packet" argument. Stays null when the fragment has no arguments.
     */
    var resultModel: RedPacketResultModel? = null
    /**
     * Starts as empty, but getString replaces it with null when the argument bundle has no
     * "extra_live_id" key.
     */
    var liveId: String? = ""
    var isRodReady: Boolean = false
    /**
     * Assigned in onCreateDialog. DialogFragment creates its dialog before onCreateView, so the
     * model is set by the time onViewCreated reads it. Reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var model: OpenRedPacketViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            liveId = it.getString("extra_live_id")
            // The nullable cast turns a missing key into null instead of throwing. A value of some
            // other type still throws ClassCastException.
            resultModel = it.getSerializable("extra_red_packet") as RedPacketResultModel?
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentBackgroundDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Scoped to this fragment, so the same ViewModel instance is kept across configuration
        // changes of this dialog.
        model = ViewModelProvider(this).get(OpenRedPacketViewModel::class.java)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is tied to viewLifecycleOwner, so it only fires while the view exists,
        // which keeps requireView valid. A true value disables the button, swaps its background
        // and shows a toast. A false value re-enables it.
        model.successFlag.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<Button>(R.id.next_notice).apply {
                text = if (it) "已设置" else "提醒我"
                setBackgroundResource(
                    if (it) R.drawable.shape_redpacket_notice_btn_bg_disable
                    else R.drawable.shape_redpacket_notice_btn_bg
                )
                isEnabled = !it
                if (it) {
                    ToastUtils.show("设置提醒成功")
                }
            }
        })
    }

    @LayoutRes
    abstract fun getLayoutId(): Int
    abstract fun updateContent()

    override fun onStart() {
        super.onStart()
        val window = this.dialog?.window
        val params = this.dialog?.window?.attributes
        params?.gravity = Gravity.CENTER
        // Only the width is fixed, converted from dp to pixels for the current density. The height
        // keeps the window default.
        params?.width = DensityUtil.dp2px(context, 318.5f)
        window?.attributes = params
        // Runs on every onStart, so the content is rebuilt again when the dialog returns from the
        // background.
        updateContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
