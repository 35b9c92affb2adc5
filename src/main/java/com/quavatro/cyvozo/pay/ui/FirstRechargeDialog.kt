/*
 * Shows a first-recharge offer dialog where the user picks a payment channel and pays for one
 * fixed gear. onStart sets the click listeners, gets PurseViewModel and observes three sources:
 * the gear list, which supplies the gear whose num is 60 and its price; the paid-time signal,
 * which closes the dialog; and WalletManager's first-recharge data, which fills two reward slots.
 * The recharge button then passes the stored gearId and payMoney to the view model method for the
 * chosen channel. Callers open it through the companion's showFrom or show, which need a
 * FragmentActivity.
 */
package com.quavatro.cyvozo.pay.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.facebook.drawee.view.SimpleDraweeView
import com.galleza.android.wallet.WalletManager
import com.galleza.common.ui.dialog.IkAlertDialog
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.pay.tracking.PayTracker
import com.quavatro.cyvozo.pay.viewmodel.PurseViewModel

class FirstRechargeDialog : DialogFragment() {

    // 2 = WeChat, 1 = Alipay
    private var payChannel = 2
    /**
     * Holds 0 until the gears observer finds a gear whose num is 60; the recharge button sends
     * whatever value is here when tapped.
     */
    private var gearId: Int = 0
    /**
     * Price of that same gear, filled in the same step as gearId.
     */
    private var payMoney: Int = 0
    /**
     * Assigned in onStart after the listeners are set; the recharge listener reads it only when
     * tapped, after onStart has finished.
     */
    private lateinit var viewModel: PurseViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is built, which is why it is called in onCreate
        // rather than later.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FirstRechargeDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_first_recharge, container, true)
    }

    override fun onStart() {
        super.onStart()
        // The two channel rows act as a radio pair: each tap sets payChannel and swaps both marker
        // images so one shows as checked.
        requireView().findViewById<View>(R.id.radio_wechat).setOnClickListener {
            payChannel = 2
            requireView().findViewById<ImageView>(R.id.wechat_marker).setImageResource(R.drawable.ic_wechat_checked)
            requireView().findViewById<ImageView>(R.id.alipay_marker).setImageResource(R.drawable.ic_pay_unchecked)
        }
        requireView().findViewById<View>(R.id.radio_alipay).setOnClickListener {
            payChannel = 1
            requireView().findViewById<ImageView>(R.id.wechat_marker).setImageResource(R.drawable.ic_pay_unchecked)
            requireView().findViewById<ImageView>(R.id.alipay_marker).setImageResource(R.drawable.ic_alipay_checked)
        }
        requireView().findViewById<Button>(R.id.recharge_button).setOnClickListener {
            // Rapid repeat taps are ignored so one tap does not start two payments.
            if (ClickUtils.isFastClick(it)) return@setOnClickListener
            // The activity serves as the payment context; if the dialog is detached, nothing is
            // paid or tracked.
            activity?.let { ctx ->
                if (payChannel == 2) {
                    viewModel.payWithWechat(ctx, gearId, payMoney)
                } else {
                    viewModel.payWithAlipay(ctx, gearId, payMoney)
                }
                // Tracked only after a payment call was made from an attached dialog.
                PayTracker.trackFirstPayScreenClick()
            }
        }
        requireView().findViewById<ImageView>(R.id.faq_button).setOnClickListener {
            // Shows the fixed activity rules text in an alert with a single button that only
            // closes it.
            IkAlertDialog.Builder(context)
                .setMessage("1.成功参与后，礼品将会在2小时内发放，请关注官方私信。\n2.仅限历史未充值过的2.1版本及以上安卓端用户参与哦，且每个用户只能参与一次首充活动。\n3.活动最终解释权归示例官方所有。")
                .setPositiveButton("知道了", null)
                .show()
        }
        viewModel = ViewModelProvider(this).get(PurseViewModel::class.java)
        // Any emission counts as success and closes the dialog; the emitted value is not read.
        viewModel.paidTimeLiveData.observe(this, Observer {
            AppLogger.info("用户首充成功！！")
            dismiss()
        })
        viewModel.gearsLiveData.observe(this, Observer {
            // If several gears have num 60, the last one in the list wins; if none has it, gearId
            // and payMoney keep their earlier values.
            it?.forEach { gear ->
                if (gear.num == 60) {
                    gearId = gear.id
                    payMoney = gear.pay_money
                }
            }
        })
        // Only list positions 0 and 1 are shown; later entries match neither index and are
        // skipped.
        WalletManager.getInstance().firstRechargeLiveData.observe(this, Observer {
            // The first reward fills the right slot, the second the left one
           it.list?.forEach { item ->
               val index = it.list?.indexOf(item)
               // indexOf returns the first equal element, so a later item equal to an earlier one
               // maps back to that index and rewrites its slot.
               if (index != null && index == 0) {
                    // A null icon URL leaves the current image in place, but the title is still
                    // set.
                    item.iconUrl?.let { url ->
                        requireView().findViewById<SimpleDraweeView>(R.id.right_reward_icon).setImageURI(url)
                    }
                    requireView().findViewById<TextView>(R.id.right_reward_title).text = item.title
               }
               if (index != null && index == 1) {
                   item.iconUrl?.let { url ->
                       requireView().findViewById<SimpleDraweeView>(R.id.left_reward_icon).setImageURI(url)
                   }
                   requireView().findViewById<TextView>(R.id.left_reward_title).text = item.title
               }
           }
        })
        // Called after the gears observer is attached, so the loaded list reaches the code that
        // sets gearId and payMoney.
        viewModel.loadGears()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showWith(activity: FragmentActivity?) {
        activity?.let {
            // Shown with a null tag, so the dialog cannot be looked up later by tag.
            show(it.supportFragmentManager, null)
        }
    }

    companion object {
        /**
         * A context that is not a FragmentActivity, such as an application context, is logged and
         * ignored instead of failing a cast.
         */
        fun showFrom(context: Context) {
            if (context is FragmentActivity) {
                show(context)
            } else {
                AppLogger.error("Show first recharge dialog need a FragmentActivity context!!")
            }
        }

        fun show(activity: FragmentActivity) {
            FirstRechargeDialog().showWith(activity)
        }
    }
}
