/*
 * Shows a dialog where the user picks how many extra-time purchases to buy for a PK and then
 * submits them. The view model loads a config holding price, extra seconds per purchase and
 * maximum count. That config drives the count, price and duration labels that the add and subtract
 * buttons update. Buy reads the chosen count and asks the view model to add the duration for the
 * current room; success refreshes the wallet and closes the dialog. While the dialog is started it
 * also observes the wallet's purse data to show the account gold.
 */
package com.quavatro.cyvozo.business.room.pk.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.galleza.android.wallet.WalletManager
import com.galleza.android.wallet.entity.PurseData
import com.galleza.common.ui.xui.view.XUITextView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.room.pk.model.entity.RoomPkDurationConfigModel
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter
import com.quavatro.cyvozo.mechanism.servicecenter.message.MessageService
import com.quavatro.cyvozo.utils.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale

class AudioPkDurationDialog : LeakDialogFragment(), Observer<PurseData> {
    /**
     * Read from the "pk_id" argument in onAttach. Buy needs it, and a null value sends Buy down
     * the toast-and-dismiss path.
     */
    private var pkId: String? = null
    /**
     * Stays null until the view model delivers a config. Until then the add, subtract and buy
     * handlers skip their normal work.
     */
    private var config: RoomPkDurationConfigModel? = null
    private fun getViewModel() = viewModelDelegate
    /**
     * Lazy, so the view model is resolved on first use against this fragment's own ViewModelStore,
     * which ties its lifetime to the dialog.
     */
    private val viewModelDelegate by lazy {
        ViewModelProvider(this).get(RoomPkDurationViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set by the show() helper below. A dialog created any other way without arguments leaves
        // pkId null.
        arguments?.let { this.pkId = it.getString("pk_id") }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.TransparentBackgroundDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_pk_duration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resets the count to 1 on every config emission. The subtract button stays disabled from
        // setup, so the count can only start rising from 1.
        getViewModel().configLiveData.observe(viewLifecycleOwner){
            it?.let {
                view.findViewById<TextView>(R.id.desc)?.text=
                    "最多购买${it.maxCount}次，加时上限${it.maxCount*it.dutaion}s"
                view.findViewById<TextView>(R.id.pkDurationAdd)?.text="加时${it.dutaion}s"
                val countEdt = view.findViewById<XUITextView>(R.id.count)
                countEdt.text="1"
                // The price starts at gold × 1 to match the count of 1. The other handlers then
                // keep the price at gold × count.
                view.findViewById<TextView>(R.id.payDiamond).text="${it.gold*1}"
                config = it
            }
        }
        // Only a true value reacts. The purse is refreshed before dismissing, so the displayed
        // balance reflects the spend.
        getViewModel().successLiveData.observe(viewLifecycleOwner) {
            if (it == true) {
                WalletManager.getPurse().refresh()
                dismiss()
            }
        }
        // Subtract starts disabled because the count starts at 1, the lowest value this dialog
        // allows.
        view.findViewById<ImageView>(R.id.btnSub).apply {
            isEnabled = false
            setOnClickListener(SubClickListener())
        }
        view.findViewById<ImageView>(R.id.btnAdd).apply {
            isEnabled = true
            setOnClickListener(AddClickListener())
        }
        view.findViewById<TextView>(R.id.chargeText).apply{
            setOnClickListener(ChargeTextClickListener())
        }
        view.findViewById<ImageView>(R.id.chargeArrow).apply{
            setOnClickListener(ChargeArrowClickListener())
        }

        view.findViewById<Button>(R.id.buy).apply {
            setOnClickListener(BuyClickListener())
        }

        getViewModel().fetchConfig()
    }

    /**
     * Decrements the count shown on screen and recomputes button states, price and added seconds
     * from it. The view text is the only place the count is stored.
     */
    private inner class SubClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            if (ClickUtils.isFastClick(view)) return
            view.lifecycleScope().launch(Dispatchers.Main) {
                config?.let {
                    val countEdt = requireView().findViewById<XUITextView>(R.id.count)
                    // Parses the label text, which is always written by this class as a plain
                    // integer.
                    val currentCount = countEdt.text.toString().toInt()
                    val newCount = currentCount - 1
                    // Example with maxCount 3: going from 3 to 2 re-enables add (2 < 3), and
                    // subtract stays enabled (2 > 1). Going from 2 to 1 disables subtract.
                    requireView().findViewById<ImageView>(R.id.btnAdd).isEnabled =
                        newCount < it.maxCount
                    requireView().findViewById<ImageView>(R.id.btnSub).isEnabled =
                        newCount >1
                    countEdt.text = "$newCount"
                    requireView().findViewById<TextView>(R.id.payDiamond).text = "${it.gold * newCount}"
                    requireView().findViewById<TextView?>(R.id.pkDurationAdd)?.text ="加时${it.dutaion*newCount}s"
                }
            }
        }
    }

    /**
     * Mirrors SubClickListener with +1. With maxCount 3 and count 1, two taps reach 3, at which
     * point add is disabled because 3 < 3 is false.
     */
    private inner class AddClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            if (ClickUtils.isFastClick(view)) return
            view.lifecycleScope().launch(Dispatchers.Main) {
                config?.let {
                    val countEdt = requireView().findViewById<XUITextView>(R.id.count)
                    val currentCount = countEdt.text.toString().toInt()
                    val newCount = currentCount + 1
                    requireView().findViewById<ImageView>(R.id.btnAdd).isEnabled =
                        newCount < it.maxCount
                    requireView().findViewById<ImageView>(R.id.btnSub).isEnabled =
                        newCount >1
                    countEdt.text = "$newCount"
                    requireView().findViewById<TextView>(R.id.payDiamond).text = "${it.gold * newCount}"
                    requireView().findViewById<TextView?>(R.id.pkDurationAdd)?.text ="加时${it.dutaion*newCount}s"
                }
            }
        }
    }
    private inner class ChargeTextClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            if (ClickUtils.isFastClick(view)) return
            view.lifecycleScope().launch(Dispatchers.Main) {
               reportChargeClick()
            }
        }
    }
    private inner class ChargeArrowClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            if (ClickUtils.isFastClick(view)) return
            view.lifecycleScope().launch(Dispatchers.Main) {
                reportChargeClick()
            }
        }
    }

    /**
     * Submits the count currently shown. Both config and pkId must be present, otherwise the user
     * sees a toast and the dialog closes.
     */
    private inner class BuyClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            if (ClickUtils.isFastClick(view)) return
            view.lifecycleScope().launch(Dispatchers.Main) {
                config?.run {
                    val countEdt = requireView().findViewById<XUITextView>(R.id.count)
                    val count = countEdt.text.toString().toInt()
                    pkId?.let {
                        getViewModel().addDuration(it, ClubManagerInstance.getInstance().currentRoomId, count){
                            // The callback receives a result code. Code 518 triggers the same
                            // charge broadcast as tapping the charge text or arrow.
                            if(it==518){
                                reportChargeClick()
                            }
                        }
                        // Leaves the coroutine so the toast and dismiss below run only when config
                        // or pkId is missing. On a normal request the dialog stays open until
                        // successLiveData reports true.
                        return@launch
                    }
                }
                ToastUtils.show("还没拉到配置，稍后在试")
                dismiss()
            }
        }
    }

    /**
     * Called with each purse update while observed between onStart and onStop.
     */
    override fun onChanged(t: PurseData?) {
        showAccountGold(t)
    }

    /**
     * Does nothing once the fragment has no context. Otherwise it sends a
     * "pk_duration_add"/"click_charge" broadcast through MessageService.
     */
    private fun reportChargeClick(){
        context?.let{
            ServiceCenter.get(MessageService::class.java)
                .broadcast(it, "pk_duration_add", "click_charge")
        }
    }
    override fun onStart() {
        super.onStart()
        // observeForever is not tied to a lifecycle, so the removeObserver in onStop is required
        // to stop updates. The refresh asks for fresh data so the balance shows soon after start.
        WalletManager.getPurse().purseData.observeForever(this)
        WalletManager.getPurse().refresh()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with observeForever in onStart. Without it the purse LiveData keeps a reference to
        // this dialog.
        WalletManager.getPurse().purseData.removeObserver(this)
    }

    /**
     * Skips null data and does nothing when the view is gone.
     */
    fun showAccountGold(data: PurseData?){
        if(data!=null){
            view?.findViewById<TextView?>(R.id.accountNum)?.apply{
                text=formatGold(data.gold)
            }
        }
    }
    /**
     * Up to 1,000,000 the number is printed raw. Above that it is shown in units of 10,000 with
     * one decimal truncated down, e.g. 1,234,567 → 123.4567 → "123.4W". From 99,999,000 up it
     * shows a fixed capped label.
     */
    private fun formatGold(i: Int): String {
        return if (i >= 99999000) {
            "9999.9W+"
        } else if (i > 1000000) {
            val df = DecimalFormat("#.0")
            df.roundingMode = RoundingMode.DOWN
            val wan = i.toDouble() / 10000
            String.format(Locale.getDefault(), "%sW", df.format(wan.toDouble()))
        } else {
            i.toString()
        }
    }

    companion object{
        /**
         * Puts pkId in the arguments before showing, so onAttach can read it. The dialog is
         * returned even when it could not be shown.
         */
        fun show(context:Context, pkId:String?):AudioPkDurationDialog{
            val mActivity = context.findFragmentActivity()
            val dialog = AudioPkDurationDialog()
            dialog.arguments = Bundle().apply { putString("pk_id", pkId) }
            // The context must resolve to a FragmentActivity to get a fragment manager. Otherwise
            // the failure is only logged.
            if(mActivity!=null){
                dialog.show(mActivity.supportFragmentManager, "AudioPkDurationDialog")
            }else{
                AppLogger.e("Show pk duration dialog need a FragmentActivity context!!")
            }
            return dialog
        }
    }
}
