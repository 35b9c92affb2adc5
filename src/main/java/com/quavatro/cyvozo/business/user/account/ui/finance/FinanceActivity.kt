/*
 * Screen that hosts the charge fragment under a title bar. start packs the entry type, charge type
 * and a show-charge flag into the Intent. initContent builds the view and loads the fragment from
 * those extras. onNewIntent swaps in the new Intent and reloads, so reopening an existing instance
 * shows the new arguments. The title action opens the earnings web page unless a floating view is
 * showing.
 */
package com.quavatro.cyvozo.business.user.account.ui.finance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtil
import com.quavatro.cyvozo.business.commercial.pay.ui.ChargeFragment
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity
import com.quavatro.cyvozo.mechanism.network.H5Url
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam
import com.quavatro.cyvozo.mechanism.track.Trackers
import com.quavatro.cyvozo.mechanism.track.codegen.TrackEarnShow
import com.quavatro.cyvozo.mechanism.track.codegen.TrackWalletShow

@ActivityConfig(enableImmersive = true, fitsSystemWindows = true, lightStatusBar = true)
class FinanceActivity : OnePageSwipebackActivity() {

    companion object {

        fun start(context: Context?, enterType: String?, chargeType: String?, showCharge: Boolean) {
            val intent = Intent(context, FinanceActivity::class.java)
            intent.putExtra("enter_type", enterType)
            intent.putExtra("charge_type", chargeType)
            intent.putExtra("show_charge", showCharge)
            // A null context also passes this check. The flag is added, but the safe call below
            // then starts nothing.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context?.startActivity(intent)
        }
    }

    override fun initContent() {
        setGestureEnabled(false)
        setContentView(R.layout.activity_finance)
        val bar = findViewById<IkTitleBar>(com.wellara.chorus.R.id.title_bar)
        bar.setNavListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
        bar.setActionText("我的收益", object : View.OnClickListener {
            override fun onClick(view: View) {
                // Earnings stay blocked while the floating view is up, and the user gets a toast
                // instead.
                if (FloatingViewManager.get().isShowing()) {
                    ToastUtil.show("退出房间才可以查看收益哦")
                    return
                }
                val param = WebKitParam(H5Url.MY_GAIN.url, true)
                InKeWebActivity.openLink(this@FinanceActivity, param)
                Trackers.sendTrackData(TrackEarnShow())
            }
        })
        loadChargeFragment()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent must come before loadChargeFragment, which reads extras from the activity's
        // intent. Without it, the old extras would be used.
        setIntent(intent)
        loadChargeFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        DMGT.onActivityDestroy(this)
    }

    private fun loadChargeFragment() {
        val enterType = intent.getStringExtra("enter_type")
        val chargeType = intent.getStringExtra("charge_type")
        intent.getBooleanExtra("show_charge", true)
        val fragment = ChargeFragment.newInstance(enterType, chargeType)
        val transaction = supportFragmentManager.beginTransaction()
        // Replacing with a fixed tag keeps a single charge fragment in the container across
        // repeated loads.
        transaction.replace(R.id.charge_content, fragment, "Charge_fragment")
        // Lets the commit go through even after state is saved, for example when onNewIntent
        // arrives while the screen is stopped. The change may then be lost on restore.
        transaction.commitAllowingStateLoss()
        // Each load sends a wallet-show event, so every new intent counts again.
        Trackers.sendTrackData(TrackWalletShow())
    }
}
