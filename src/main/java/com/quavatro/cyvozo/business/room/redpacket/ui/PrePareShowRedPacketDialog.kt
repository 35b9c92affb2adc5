/*
 * Shows a plain loading dialog while a red packet is queried, then acts on the answer and closes.
 * onAttach reads the live id and red packet id from the arguments and obtains the view model.
 * onStart observes the query result and then starts the query, so the answer always arrives at an
 * observer that is already registered. When the result holds data, it goes to RedPacketManager;
 * code 1000 opens the room password prompt; the dialog dismisses itself in every handled case.
 */
package com.quavatro.cyvozo.business.room.redpacket.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.galleza.common.ui.dialog.IkLoadingDialog
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.room.redpacket.RedPacketManager
import com.quavatro.cyvozo.business.room.redpacket.viewmodel.PrepareShowRedPacketViewModel
import com.quavatro.cyvozo.business.room.redpacket.viewmodel.RedPacketQueryResult
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.logger.AppLogger

class PrePareShowRedPacketDialog : LeakDialogFragment() {

    private var liveId: String? = null
    private var redPacketId: String? = null

    /**
     * Scoped to this fragment through ViewModelProvider(this), so it lives as long as the
     * fragment's ViewModelStore.
     */
    private lateinit var model: PrepareShowRedPacketViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created in onAttach so that it exists before onStart observes it.
        model = ViewModelProvider(this).get(PrepareShowRedPacketViewModel::class.java)
        arguments?.let {
            liveId = it.getString(EXTRA_LIVE_ID)
            redPacketId = it.getString(EXTRA_RED_PACKET_ID)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The loading dialog replaces the default one, and touching outside it does not cancel it.
        return IkLoadingDialog(requireContext()).apply {
            setCanceledOnTouchOutside(false)
            setupLoadingView()
        }
    }

    override fun onStart() {
        super.onStart()
        // A dim amount of 0 leaves the screen behind the spinner undarkened.
        dialog?.window?.setDimAmount(0f)

        // onStart can run again after the fragment stops, so the old observer is removed first to
        // keep exactly one.
        model.queryResult.removeObservers(this)
        model.queryResult.observe(this, object : Observer<RedPacketQueryResult> {
            override fun onChanged(resource: RedPacketQueryResult?) {
                handleResult(resource)
            }

            private fun handleResult(result: RedPacketQueryResult?) {
                // When data is missing and the code is anything other than 1000, the dialog only
                // dismisses.
                if (result?.data != null) {
                    val data = result.data
                    RedPacketManager.handleRedPacket(
                        requireContext(),
                        ClubManagerInstance.getInstance().currentRoomId,
                        data
                    )
                } else if (result!!.code == 1000) {
                    RedPacketManager.promptRoomPassword(
                        requireContext(),
                        ClubManagerInstance.getInstance().currentRoomId
                    )
                }
                dismiss()
            }
        })

        // Without a red packet id no query is made. A missing live id falls back to the current
        // club room id.
        redPacketId?.let {
            model.queryRedPacket(liveId ?: ClubManagerInstance.getInstance().currentRoomId, it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object PrepareRedPacketLauncher {

        private const val EXTRA_LIVE_ID = "extra_live_id"
        private const val EXTRA_RED_PACKET_ID = "extra_red_packet_id"

        /**
         * Needs a context that resolves to a FragmentActivity; otherwise it logs an error and
         * shows nothing.
         */
        fun show(context: Context, redPacketId: String, liveId: String?) {
            val fragmentActivity = context.findFragmentActivity()
            val dialog = PrePareShowRedPacketDialog()
            val args = Bundle().apply {
                putString(EXTRA_LIVE_ID, liveId)
                putString(EXTRA_RED_PACKET_ID, redPacketId)
            }
            dialog.arguments = args
            if (fragmentActivity != null) {
                dialog.show(fragmentActivity.supportFragmentManager, "PrePareShowRedPacketDialog")
            } else {
                AppLogger.e("Show prepare show redPacket dialog need a FragmentActivity context!!")
            }
        }
    }

}
