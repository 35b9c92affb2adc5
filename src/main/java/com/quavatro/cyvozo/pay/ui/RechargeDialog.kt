/*
 * Shows a bottom-sheet recharge dialog. The companion launcher packs the entry source and type
 * into the fragment arguments, and onAttach reads them back. onStart then subscribes to the
 * first-recharge state, the gear list and the wallet data, and only after that asks PurseViewModel
 * to refresh the wallet and load gears, so each result reaches its view through an observer. The
 * pay button takes the selected channel and gear and hands them to the view model's WeChat or
 * Alipay flow.
 */
package com.quavatro.cyvozo.pay.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.android.wallet.WalletManager
import com.galleza.common.ui.dialog.IkBottomSheetDialog
import com.galleza.common.ui.widget.IkTitleBar
import com.galleza.common.ui.widget.LinearItemDecoration
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.pay.tracking.PayTracker
import com.quavatro.cyvozo.pay.viewmodel.PurseViewModel
import com.quavatro.cyvozo.pay.widget.PayChannelSelector
import com.quavatro.cyvozo.pay.widget.PayGearListAdapter
import com.quavatro.cyvozo.pay.widget.PromotionRechargeView
import java.text.DecimalFormat

/**
 * 充值界面
 */
class RechargeDialog : LeakDialogFragment() {

    /**
     * Scoped to this fragment and assigned in onViewCreated, which runs before onStart, so onStart
     * and the click handler find it set.
     */
    private lateinit var viewModel: PurseViewModel

    /**
     * Replaced on every non-null gear list; until the first list arrives it is null and the pay
     * button does nothing.
     */
    private var gearAdapter: PayGearListAdapter? = null

    /** 充值入口来源 */
    private var enterSource: String = ""
    
    /** 充值类型 */
    private var rechargeType: String = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val arguments = arguments
        if (arguments != null) {
            // getString with a default yields "" when the key is missing or holds null, so
            // show(activity, null, null) leaves both fields as "".
            enterSource = arguments.getString("extra_enter", "")
            rechargeType = arguments.getString("extra_type", "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so layout_ attributes on the layout root are not applied;
        // DialogFragment puts this view into the dialog from onCreateDialog.
        return inflater.inflate(R.layout.dialog_recharge, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(PurseViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()
        // 标题栏：关闭按钮事件
        val titleBar = requireView().findViewById<IkTitleBar>(R.id.title_bar)
        titleBar.setNavListener(View.OnClickListener { dismiss() })

        // 初始化充值档位列表
        val gearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.gears_recycler_view)
                .layoutManager = gearLayoutManager
        // No first or last divider, so the drawable appears only between gears; with a null
        // context no drawable is set.
        val gearListDecoration = LinearItemDecoration(0).apply {
            setShowLastDivider(false)
            setShowFirstDivider(false)
            context?.resources?.getDrawable(R.drawable.pay_gear_list_divider)?.also {
                setDivider(it)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.gears_recycler_view)
                .addItemDecoration(gearListDecoration)

        // 订阅FirstRecharge结果
        WalletManager.getInstance().firstRechargeLiveData.observe(this, Observer {
            // 如果是首充，则展示大礼包充值档位区域
            if (it.freshUser) {
                // Fresh users see the promotion area filled with the offer list; after a
                // successful payment the view model pushes freshUser false, which takes the else
                // branch and hides it.
                requireView().findViewById<PromotionRechargeView>(R.id.promotion_view).visibility = View.VISIBLE
                requireView().findViewById<PromotionRechargeView>(R.id.promotion_view).setSalesHolder(it.list)
            } else {
                requireView().findViewById<PromotionRechargeView>(R.id.promotion_view).visibility = View.GONE
            }
        })

        // 订阅充值档位结果
        viewModel.gearsLiveData.observe(this, Observer { gears ->
            gears?.also {
                // Each emission builds a new adapter with the entry source; null emissions are
                // skipped and keep the current list.
                gearAdapter = PayGearListAdapter(it, enterSource)
                requireView().findViewById<RecyclerView>(R.id.gears_recycler_view)
                        .adapter = gearAdapter
            }
        })

        // 订阅钱包信息
        viewModel.getPurseData().observe(this, Observer { data ->
            data?.also {
                // goldFormat drops trailing zeros and grouping, so 1200.50 shows as 1200.5.
                requireView().findViewById<TextView>(R.id.diamond_num).text = goldFormat.format(it.gold)
            }
        })

        // 立即充值的事件
        val payBtn = requireView().findViewById<Button>(R.id.recharge_button)
        // Fast repeat clicks, no selected channel, a detached fragment or no selected gear each
        // end the click before any payment or tracking.
        payBtn.setOnClickListener { v ->
            if (ClickUtils.isFastClick(v)) return@setOnClickListener

            val payChannelSelector = requireView().findViewById<PayChannelSelector>(R.id.pay_channel_selector)

            // 支付渠道
            val payType = payChannelSelector?.selectedChannel ?: return@setOnClickListener
            // 充值填写界面
            activity?:return@setOnClickListener
            // 充值档位
            val gear = gearAdapter?.getSelectedGear()?:return@setOnClickListener

            // 渠道 1 走微信支付，其余走支付宝
            if (payType == 1) {
                // activity!! holds because the same property was checked non-null earlier in this
                // click.
                viewModel.payWithWechat(activity!!, gear.id, gear.pay_money)
            } else {
                viewModel.payWithAlipay(activity!!, gear.id, gear.pay_money)
            }
            // Recorded once the flow starts, before the order exists, so it also fires when the
            // app check or order creation fails.
            PayTracker.trackPayConfirm(gear.pay_money, enterSource)
        }

        // 刷新钱包／加载充值档位
        viewModel.refreshPurse()
        viewModel.loadGears()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return IkBottomSheetDialog(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Launcher {

        /**
         * Up to 11 fraction digits, trailing zeros dropped, no grouping: 3.0 gives "3".
         */
        val goldFormat = DecimalFormat("###################.###########")

        /**
         * 打开充值对话框（自动查找FragmentActivity）
         * [enterSource] 必选参数，标识入口来源。
         */
        fun showFromContext(context: Context, enterSource: String?, rechargeType: String?) {
            // With no FragmentActivity found, the call only logs an error and no dialog appears.
            val fragmentActivity = context.findFragmentActivity()
            if (fragmentActivity != null) {
                show(fragmentActivity, enterSource, rechargeType)
            } else {
                AppLogger.e("Show recharge dialog need a FragmentActivity context!!")
            }
        }

        /**
         * 打开充值对话框
         * [enterSource] 必选参数，标识入口来源。
         */
        fun show(activity: FragmentActivity, enterSource: String?, rechargeType: String?) {
            val dialog = RechargeDialog()
            // The keys match the ones onAttach reads; null values are read back there as "".
            dialog.arguments = Bundle().apply {
                putString("extra_enter", enterSource)
                putString("extra_type", rechargeType)
            }
            // Any exception from show is logged by its message instead of reaching the caller.
            try {
                dialog.show(activity.supportFragmentManager, "recharge_dialog")
            } catch (e: Exception) {
                AppLogger.e(e.message.toString())
            }
        }
    }
}
