/*
 * Shows a non-dimmed loading dialog while the red packet config loads, then hands off to
 * SendPacketDialog. The view model is fetched in onAttach and scoped to this fragment. onStart
 * subscribes to its config LiveData before it starts the load, so the result arrives through that
 * observer. A non-null config opens SendPacketDialog on the host activity, and the loading dialog
 * dismisses itself whether or not the load returned a config.
 */
package com.quavatro.cyvozo.business.room.redpacket.send

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.galleza.common.ui.dialog.IkLoadingDialog
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketConfigModel
import com.quavatro.cyvozo.business.room.redpacket.send.viewmodel.PrepareRedPacketViewModel
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.logger.AppLogger

class PrepareSendRedPacketDialog: LeakDialogFragment() {

    private lateinit var viewModel: PrepareRedPacketViewModel
    companion object {
        fun show(context: Context) {
            val activity = findFragmentActivity(context)
            if (activity is FragmentActivity) {
                PrepareSendRedPacketDialog().show(
                    activity.supportFragmentManager,
                    "PrepareSendRedPacketDialog"
                )
            } else {
                AppLogger.e("DialogFragment 需要 FragmentActivity 的context")
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = ViewModelProvider(this).get(PrepareRedPacketViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The loading view replaces the usual fragment layout, so no onCreateView is needed.
        return IkLoadingDialog(requireContext()).apply {
            setCanceledOnTouchOutside(false)
            setupLoadingView()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setDimAmount(0f)
        // onStart runs again each time the fragment becomes visible. Without this check, every
        // restart would add another observer and send another config request.
        if (viewModel.configLiveData.hasObservers()) return
        viewModel.configLiveData.observe(this, object: Observer<RedPacketConfigModel?> {
            override fun onChanged(t: RedPacketConfigModel?) {
                onConfigLoaded(t)
            }

            fun onConfigLoaded(t: RedPacketConfigModel?) {
                if (t != null) {
                    SendPacketDialog.show(t, requireActivity())
                }
                // A null config ends the flow without opening SendPacketDialog.
                dismiss()
            }
        })
        viewModel.loadRedPacketConfig()
    }
}
