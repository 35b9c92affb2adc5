/*
 * Wallet screen that shows the diamond balance, a three-column grid of recharge gears, optional H5
 * payment channels, a first-recharge promotion and a red-packet record link. onCreate reads the
 * entry extras, gets PurseViewModel and sets the click handlers. onStart attaches the observers
 * and then starts the view model loads, so their results reach the views. onStop cancels the
 * red-packet switch subscription. A payment combines the gear selected in the grid adapter with
 * the channel chosen in pay_channel_selector and hands both to the view model.
 */
package com.quavatro.cyvozo.pay.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.galleza.android.wallet.WalletManager
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.widget.GridItemDecoration
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity
import com.quavatro.cyvozo.mechanism.navigation.ActivityLauncher
import com.quavatro.cyvozo.mechanism.network.H5Url
import com.quavatro.cyvozo.mechanism.network.HtmlUrl
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam
import com.quavatro.cyvozo.mechanism.switchinfo.SwitchNetManager
import com.quavatro.cyvozo.pay.tracking.PayTracker
import com.quavatro.cyvozo.pay.viewmodel.PurseViewModel
import com.quavatro.cyvozo.pay.widget.H5ChannelAdapter
import com.quavatro.cyvozo.pay.widget.PayGearGridAdapter
import kotlinx.android.synthetic.main.activity_purse.*

@ActivityConfig(firstOption = true, thirdOption = true, fourthOption = true)
class PurseActivity : CyvoZoBaseActivity() {

    companion object {
        /**
         * A null context does nothing; either extra may be null, and onCreate reads both back
         * under the same keys.
         */
        fun start(context: Context?, enterSource: String?, payType: String?) {
            context?.let {
                val intent = Intent(context, PurseActivity::class.java)
                intent.putExtra("extra_enter", enterSource)
                intent.putExtra("extra_type", payType)
                ActivityLauncher.start(context, intent)
            }
        }
    }

    private var gearAdapter: PayGearGridAdapter? = null
    private lateinit var viewModel: PurseViewModel

    // Empty until onCreate replaces it with the extra, which may be null; it is passed to tracking
    // and to the gear adapter.
    private var enterSource: String? = ""
    private var payType: String? = ""
    // Cancels the current red-packet switch subscription; it is null when no subscription is
    // active.
    private var disposeRedPacket: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purse)
        PayTracker.trackWalletShow()
        enterSource = intent.getStringExtra("extra_enter")
        payType = intent.getStringExtra("extra_type")
        viewModel = ViewModelProviders.of(this).get(PurseViewModel::class.java)
        // Three columns here, and the decoration is given the same span count of 3, so the two
        // must change together.
        gears_recycler_view.layoutManager = GridLayoutManager(this, 3)
        gears_recycler_view.addItemDecoration(GridItemDecoration(3, 15, 15))
        title_bar.setNavListener(View.OnClickListener {
            onBackPressed()
        })
        title_bar.setActionText("我的收益", View.OnClickListener {
            val instance = FloatingViewManager.get()
            // While the floating view is showing, the earnings page stays closed behind a toast
            // and nothing is tracked.
            if(instance.isShowing){
                ToastUtils.show("退出房间才可以查看收益哦")
                return@OnClickListener
            }
            val targetUrl = H5Url.MY_GAIN.url
            val param = WebKitParam(targetUrl, true)
            InKeWebActivity.openLink(this, param)
            PayTracker.trackEarnShow()
        })
        recharge_button.setOnClickListener {
            if (ClickUtils.isFastClick(it)) return@setOnClickListener
            // If the adapter has no selected gear, nothing is tracked or paid.
            val selectedChannel = pay_channel_selector.selectedChannel
            gearAdapter?.getSelectedGear()?.let {
                PayTracker.trackPayConfirm(it.pay_money, enterSource)
                // Channel value 1 takes the payWithWechat path; every other value takes
                // payWithAlipay.
                if (selectedChannel == 1) {
                    viewModel.payWithWechat(this, it.id, it.pay_money)
                } else {
                    viewModel.payWithAlipay(this, it.id, it.pay_money)
                }
            }
        }

        recharge_agreement.setOnClickListener {
            val param = WebKitParam(HtmlUrl.URL_CHARGE_KNOWN.url)
            InKeWebActivity.openLink(this, param)
        }

        tv_redpacket_record_enter.setOnClickListener {
            if (ClickUtils.isFastClick(it)) return@setOnClickListener
            val param = WebKitParam(H5Url.RED_PACKET.url)
            InKeWebActivity.openLink(this, param)

        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.getPurseData().observe(this,
            Observer { purseData ->
                if (purseData != null) {
                    diamond_count.text = purseData.gold.toString()
                }
            })
        viewModel.gearsLiveData.observe(this, Observer {
            it?.let {
                // Each emission replaces the adapter, and the recharge button then reads the
                // selection from this new adapter.
                gearAdapter = PayGearGridAdapter(it, enterSource)
                gears_recycler_view.adapter = gearAdapter
            }
        })
        viewModel.channelsLiveData.observe(this, Observer {
            // Null entries are removed only after the emptiness check, so a list holding only
            // nulls still shows the group with an empty list.
            if (it.isNotEmpty()) {
                h5_channel_group.visibility = View.VISIBLE
                h5_channel_list.layoutManager = LinearLayoutManager(this)
                h5_channel_list.adapter = H5ChannelAdapter(it.filterNotNull())
            } else {
                h5_channel_group.visibility = View.GONE
            }
        })
        WalletManager
                .getInstance()
                .firstRechargeLiveData
                .observe(this, Observer {
                    // The promotion is shown only for fresh users; otherwise it is hidden whatever
                    // the list holds.
                    if (it.freshUser) {
                        promotion_view.visibility = View.VISIBLE
                        promotion_view.setSalesHolder(it.list)
                    } else {
                        promotion_view.visibility = View.GONE
                    }
                })
        // The loads start after every observer in this method is attached, so each result has a
        // receiver.
        viewModel.refreshPurse()
        viewModel.loadGears()
        viewModel.loadChannels()


        // Any subscription left from an earlier start is cancelled before a new one is made, so at
        // most one stays live.
        disposeRedPacket?.invoke()
        val redPacketSubscription = SwitchNetManager.fetchRedPacketEnable().subscribe({
            tv_redpacket_record_enter.visibility = if(it) View.VISIBLE else View.GONE
        },{
            // A failed fetch hides the entry in the same way a false value does.
            tv_redpacket_record_enter.visibility =  View.GONE
        })
        // Stored as a closure so onStop can cancel the subscription without keeping its type.
        disposeRedPacket = { redPacketSubscription.unsubscribe() }

    }

    override fun onStop() {
        // Cancelled and cleared before super.onStop, so no later result changes the entry while
        // the screen is stopped.
        disposeRedPacket?.invoke()
        disposeRedPacket = null
        super.onStop()
    }
}
