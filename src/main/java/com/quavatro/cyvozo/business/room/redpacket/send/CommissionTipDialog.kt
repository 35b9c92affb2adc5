/*
 * Shows a dialog that explains a commission charge. The companion show packs the tip text, total
 * and commission into fragment arguments, and the fragment reads them back in onAttach, before its
 * view exists. onViewCreated then fills the inflated layout, appending the suffix 钻 to both
 * amounts, and a single button closes the dialog. Because the values travel in arguments instead
 * of constructor fields, the framework can restore them when it recreates the fragment.
 */
package com.quavatro.cyvozo.business.room.redpacket.send

import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.LeakDialogFragment
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.logger.AppLogger

class CommissionTipDialog : LeakDialogFragment() {

    private var content: String? = null
    private var total: String? = null
    private var commission: String? = null

    companion object {
        fun show(
            context: Context,
            content: String?,
            total: String,
            commission: String
        ) {
            // The dialog needs a FragmentActivity for its fragment manager; for any other context
            // the method only logs an error and shows nothing.
            val activity = findFragmentActivity(context)
            val dialog = CommissionTipDialog().apply {
                arguments = Bundle().also { arg ->
                    arg.putString("extra_content", content)
                    arg.putString("extra_total", total)
                    arg.putString("extra_commission", commission)
                }
            }
            if (activity is FragmentActivity) {
                dialog.show(activity.supportFragmentManager, "CommissionTipDialog")
            } else {
                AppLogger.e("Show open commissionTip dialog need a FragmentActivity context!!")
            }
        }
    }

    /**
     * Reading the arguments here sets the fields before onViewCreated uses them. A missing key
     * leaves its field null, so the matching view keeps its layout text.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.arguments?.apply {
            content = getString("extra_content")
            total = getString("extra_total")
            commission = getString("extra_commission")
        }
    }

    /**
     * setStyle has to run before the dialog is built to apply the no-title, transparent-background
     * style.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_TITLE,
            R.style.TransparentBackgroundDialogStyle
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_commission_tip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ScrollingMovementMethod lets long tip text scroll inside the TextView rather than being
        // cut off.
        content?.let {
            requireView().findViewById<TextView>(R.id.tv_tip).apply {
                movementMethod = ScrollingMovementMethod.getInstance()
            }.text = it
        }
        total?.let {
            // For example, a total of "100" is shown as "100钻".
            requireView().findViewById<TextView>(R.id.tv_total).text = "${it}钻"
        }
        commission?.let {
            requireView().findViewById<TextView>(R.id.tv_commission).text = "${it}钻"
        }

        requireView().findViewById<Button>(R.id.known).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                if (ClickUtils.isFastDoubleClick(v)) {
                    return
                }
                dismiss()
            }
        })
    }

}
