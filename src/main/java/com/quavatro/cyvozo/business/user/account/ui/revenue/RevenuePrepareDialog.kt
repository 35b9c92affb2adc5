/*
 * Shows a loading dialog while checking whether the user may enter the hall center, then passes
 * the yes-or-no outcome to a callback. show finds the hosting FragmentActivity, attaches a
 * HallCenterResultCallback and adds the fragment. onAttach creates a RevenueViewModel scoped to
 * this dialog and starts observing it, and onStart sends the request. For every result the dialog
 * dismisses itself first; the callback then either opens the hall center web page or shows a
 * contact prompt, and it logs a click event with type "yes" or "no".
 */
package com.quavatro.cyvozo.business.user.account.ui.revenue

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.dialog.IkLoadingDialog
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity
import com.quavatro.cyvozo.mechanism.network.H5Url
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRevenueClick
import com.quavatro.cyvozo.tracker.Trackers

class RevenuePrepareDialog : LeakDialogFragment() {
    private var callback: ResultCallback? = null
    private lateinit var mViewModel: RevenueViewModel


    companion object {
        fun show(context: Context) {
            // If no activity can be found, nothing is shown and no request is made.
            var fragmentActivity = findActivity(context) ?: return
            val dialog = RevenuePrepareDialog().apply { callback = HallCenterResultCallback(context) }
            dialog.show(fragmentActivity.supportFragmentManager, "revenue_prepare_dialog")
        }

        /**
         * Unwraps ContextWrappers recursively: a theme wrapper around an activity resolves to that
         * activity, while an application context ends at a base context that is not a wrapper and
         * returns null.
         */
        private fun findActivity(context: Context): FragmentActivity? {
            return if (context is FragmentActivity) {
                context
            } else if (context is ContextWrapper) {
                findActivity(context.baseContext)
            } else {
                null
            }
        }

        /**
         * Keeps the context passed to show, which may be a wrapper, and uses it both to open the
         * web page and to build the alert.
         */
        private class HallCenterResultCallback(val context: Context) : ResultCallback {
            override fun onResult(success: Boolean) {
                if (success) {
                    InKeWebActivity.openLink(context, WebKitParam("厅主中心",
                            H5Url.HALL_CENTER.url).apply { setFrom("uc") })
                    Trackers.getInstance().sendTrackData(TrackRevenueClick().apply {
                        type = "yes"
                    })
                } else {
                    IkAlertDialog.Builder(context).setTitle3("厅主中心")
                            .setMessage("厅主中心暂时只针对入驻平台的公会开放\n欢迎入驻平台，请联系官方客服号1001")
                            .setPositiveButton("立即联系", DialogInterface.OnClickListener { _, _ ->
                                DMGT.openChatByUserId(context, 1001, 1, false)
                            }).show()
                    Trackers.getInstance().sendTrackData(TrackRevenueClick().apply {
                        type = "no"
                    })
                }
            }
        }
    }

    interface ResultCallback {
        fun onResult(success: Boolean)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The ViewModel is scoped to this fragment, so it is released when the dialog is
        // destroyed, and observing starts before the first onStart triggers a load.
        mViewModel = ViewModelProvider(this).get(RevenueViewModel::class.java)
        observeResult()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The loading dialog cannot be dismissed by tapping outside it, so it stays up until a
        // result arrives.
        return IkLoadingDialog(requireContext()).apply { setCanceledOnTouchOutside(false) }
    }

    override fun onStart() {
        super.onStart()
        // The request is sent on every start, so a dialog that stops and restarts fetches again.
        mViewModel.loadRevenue()
    }

    private fun observeResult() {
        mViewModel.revenueLiveData.observe(this, Observer {
            // A null value means the request failed; the ViewModel has already shown a toast, so
            // the dialog only dismisses and the callback is never called.
            if (it == null) {
                dismiss()
            } else if (it) {
                dismiss()
                callback?.onResult(true)
            } else {
                dismiss()
                callback?.onResult(false)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
