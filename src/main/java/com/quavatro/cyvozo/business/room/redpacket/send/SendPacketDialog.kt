/*
 * Shows a full-screen dialog for composing and sending a red packet in the current room, driven by
 * a RedPacketConfigModel passed in the fragment arguments. The fragment reads the config in
 * onAttach, creates the view model and watches its result code, then builds an inner EditDialog
 * that holds all form state. In the EditDialog, text edits and type toggles run validateInput. It
 * checks amount and count against the active limits, updates the total and send-button state, then
 * recomputes the commission tip. Sending checks the wallet balance before asking the view model to
 * send, and a two-leg 3D flip swaps between the edit page and the rules page.
 */
package com.quavatro.cyvozo.business.room.redpacket.send

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.KeyboardUtils
import com.galleza.android.wallet.WalletManager
import com.galleza.common.ui.dialog.BaseDialog
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketConfigModel
import com.quavatro.cyvozo.business.room.redpacket.send.viewmodel.SendRedPacketViewModel
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.font.TypefaceCache
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter
import com.quavatro.cyvozo.mechanism.servicecenter.message.MessageService

class SendPacketDialog : LeakDialogFragment() {

    companion object {
        /**
         * Resolves a FragmentActivity from the context; if none is found it logs an error and
         * returns without showing anything. The config is stored in the arguments under the same
         * key that onAttach reads back, so the two keys must stay identical.
         */
        fun show(configModel: RedPacketConfigModel, context: Context) {
            val activity = findFragmentActivity(context)
            if (activity == null) {
                AppLogger.error("SendPacketDialog, DialogFragment 需要 FragmentActivity 的context")
                return
            }
            SendPacketDialog().also { dialog ->
                dialog.arguments = Bundle().also { args ->
                    args.putParcelable("extra_red_packet_config", configModel)
                }
            }.show(activity.supportFragmentManager, "send_packet_edit_dialog")
        }
    }

    /**
     * Set in onAttach, so it is ready before onCreate starts observing it and before the
     * EditDialog's send path calls it.
     */
    private lateinit var viewModel: SendRedPacketViewModel

    /**
     * 配置数据
     */
    private var config: RedPacketConfigModel? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when there are no arguments or no config under this key; onStart then dismisses the
        // dialog.
        config = arguments?.getParcelable("extra_red_packet_config")
        // Scoped to this fragment with ViewModelProvider(this), so the view model lives as long as
        // the fragment rather than the activity.
        viewModel = ViewModelProvider(this)[SendRedPacketViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Result codes of the send request: 0 shows a success toast and closes the dialog. 701
        // broadcasts no_money on the live channel through MessageService. Any other code is
        // ignored here and leaves the dialog open for another try.
        viewModel.codeLiveData.observe(this) {
            when (it) {
                0 -> {
                    ToastUtils.show("红包发送成功")
                    dismiss()
                }

                701 -> {
                    // 金币不足
                    context?.also { context1 ->
                        ServiceCenter.get(
                            MessageService::class.java
                        ).broadcast(context1, "live", "no_money")
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (config == null) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // checkNotNull throws IllegalStateException when config is null. Back presses and outside
        // taps cannot close this dialog, so it closes through explicit dismiss calls such as the
        // close button or a successful send.
        return EditDialog(requireContext(), checkNotNull(config)).apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Inner class so it can reach the fragment's viewModel, nullable config and requireContext.
     * Holds the form state (mode, packetType, durationIndex, commission values) and the flip
     * state. Every view lookup goes through findViewById on the layout set in onCreate.
     */
    inner class EditDialog(
        context: Context,
        private val config: RedPacketConfigModel
    ) : BaseDialog(context, R.style.FullScreenDialog_Dim) {

        /**
         * Index into config.durations; set in initDefaults and by the TimeOptionDialog callback,
         * and read by updateDelayText and sendPacket.
         */
        private var durationIndex = 0

        // 弹窗翻转动画相关
        private var centerX = 0F
        /**
         * Pivot of the flip, refreshed from the root size on each playFlipAnimation call. The
         * first-leg animations are built once, on the first flip, so they keep the pivot measured
         * at that moment.
         */
        private var centerY = 0F
        private var frontAnimation: Rotate3dAnimation? = null
        private var backAnimation: Rotate3dAnimation? = null

        /**
         * Filled by recalcCommission; a value above zero makes the rate group visible, and the
         * amount is also passed to CommissionTipDialog.
         */
        private var commissionAmount = 0L
        private var commissionRate = 0
        private var commissionTip = ""

        /**
         * Card text colours used by setMode: the selected card gets colorInactive and the other
         * card gets colorActive.
         */
        private val colorInactive = 0xFFA83F5D.toInt()
        private val colorActive = 0xFFF9DEBC.toInt()
        private val selectedBg = R.drawable.bg_red_packet_mode_selected
        private val normalBg = R.drawable.bg_red_packet_mode_normal

        /**
         * The send label reuses colorInactive while sending is allowed and switches to
         * disabledColor when setSendEnabled gets false.
         */
        private val enabledColor = colorInactive
        private val disabledColor = 0x4DA83F5D.toInt()

        /**
         * 取值 1：mode_follow，2：mode_share
         */
        private var mode = -1

        /**
         * 取值 0：拼手气红包，1：等额红包
         */
        private var packetType = -1

        /**
         * 是否可点击发送按钮
         */
        private var sendEnabled = true

        /**
         * startDuration is passed as the fifth argument of every Rotate3dAnimation built here.
         * animDuration is the length in ms of each leg, so a full flip of two legs lasts about 400
         * ms.
         */
        private var startDuration: Float = 700F
        private var animDuration: Int = 200

        /**
         * 是否正在显示编辑页
         */
        private var showingFront = true

        /**
         * The layout must be set before any findViewById call. initDefaults runs last, after every
         * view is wired, since it writes into those same views.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_red_packet_edit)
            // 初始化说明页数据
            val faqDesc: TextView = findViewById(R.id.faq_desc)
            // A null or empty description falls back to a fixed placeholder text.
            if (config.description.isNullOrEmpty()) {
                faqDesc.text = "暂无玩法说明哦～"
            } else {
                faqDesc.text = config.description
            }

            // 2个模式
            findViewById<TextView>(R.id.type_change).setOnClickListener { view ->
                if (ClickUtils.isFastDoubleClick(view)) return@setOnClickListener
                // A type change swaps which limit set applies, so the input is validated again
                // right away.
                toggleType()
                validateInput()
            }
            findViewById<LinearLayout>(R.id.mode_follow).setOnClickListener { view ->
                if (ClickUtils.isFastDoubleClick(view)) return@setOnClickListener
                // setMode ignores a tap on the mode that is already selected.
                setMode(1)
            }
            findViewById<LinearLayout>(R.id.mode_share).setOnClickListener { view ->
                if (ClickUtils.isFastDoubleClick(view)) return@setOnClickListener
                setMode(2)
            }
            findViewById<ImageView>(R.id.faq_button).setOnClickListener { view ->
                if (ClickUtils.isFastDoubleClick(view)) return@setOnClickListener
                // Hides the keyboard before flipping so it does not stay up over the rules page.
                KeyboardUtils.hideSoftInput(view)
                playFlipAnimation()
            }
            findViewById<ImageView>(R.id.faq_back).setOnClickListener { view ->
                if (ClickUtils.isFastDoubleClick(view)) return@setOnClickListener
                playFlipAnimation()
            }
            findViewById<ImageView>(R.id.close_button).setOnClickListener { view ->
                if (ClickUtils.isFastDoubleClick(view)) return@setOnClickListener
                dismiss()
            }
            // Loads the numeric font through the cache and shares it between both inputs and the
            // total label.
            val typeface = TypefaceCache.getInstance().loadTypeface(context.assets, "DIN_Num.ttf")
            findViewById<EditText>(R.id.amount_edit).also { editText ->
                editText.typeface = typeface
                // Each edit to the amount or count revalidates, which also refreshes the total,
                // the send state and the commission.
                editText.watchText {
                    validateInput()
                }
            }
            findViewById<EditText>(R.id.count_edit).also { editText ->
                editText.typeface = typeface
                editText.watchText {
                    validateInput()
                }
            }
            findViewById<TextView>(R.id.total_amount).also { textView ->
                textView.typeface = typeface
            }
            // 选择延时时间
            findViewById<ConstraintLayout>(R.id.time_edit).setOnClickListener { view ->
                if (ClickUtils.isFastDoubleClick(view)) return@setOnClickListener
                KeyboardUtils.hideSoftInput(view)
                // The option dialog opens at the current index; picking an item stores the new
                // index and refreshes the delay label.
                TimeOptionDialog(
                    requireContext(),
                    durationIndex, config.durations,
                    object : TimeOptionDialog.ItemSelectedListener {
                        override fun onItemSelected(index: Int) {
                            durationIndex = index
                            updateDelayText()
                        }
                    }).show()
            }
            findViewById<View>(R.id.send_button).setOnClickListener { view ->
                if (ClickUtils.isFastDoubleClick(view)) return@setOnClickListener
                // When sending is off the tap is only logged; the button stays clickable, and only
                // its label colour shows the state.
                if (sendEnabled) {
                    sendPacket()
                } else {
                    AppLogger.info("发送按钮不可点击")
                }
            }
            findViewById<ImageView>(R.id.rate_faq).setOnClickListener { view ->
                if (ClickUtils.isFastDoubleClick(view)) return@setOnClickListener
                // Reads the fragment's nullable config, not the inner non-null one. For lucky
                // packets (type 0) the count is taken as 1, so the shown total is the amount
                // itself. For equal packets the total is amount × count, e.g. 50 × 4 = 200. Empty
                // or non-numeric fields count as 0.
                this@SendPacketDialog.config?.also { model ->
                    val amount =
                        findViewById<EditText>(R.id.amount_edit).text.toString().toLongOrNull() ?: 0L
                    val count = if (packetType == 0) {
                        1L
                    } else {
                        findViewById<EditText>(R.id.count_edit).text.toString().toLongOrNull() ?: 0L
                    }
                    CommissionTipDialog.show(
                        context,
                        model.commissionTxt,
                        (amount * count).toString(),
                        commissionAmount.toString()
                    )
                }
            }

            initDefaults()
        }

        /**
         * Runs only when sendEnabled is true. For equal packets (type 1) the cost is per-packet
         * amount × count, e.g. 20 × 5 = 100; for lucky packets it is the amount field alone. The
         * request itself carries the raw amount field, not this computed total, together with
         * mode, type and count.
         */
        private fun sendPacket() {
            val totalGoldText =
                findViewById<EditText>(R.id.amount_edit).text.toString().trim()
            val packetCountText =
                findViewById<EditText>(R.id.count_edit).text.toString().trim()
            val totalGold = if (packetType == 1) {
                totalGoldText.toLong() * packetCountText.toLong()
            } else {
                totalGoldText.toLong()
            }
            // Balance comes from the current wallet LiveData value. When no purse is loaded yet it
            // counts as 0, so any positive cost takes the insufficient-balance branch.
            val purse = WalletManager.getInstance().purseLiveData.value
            val accountGold = purse?.gold ?: 0
            if (accountGold < totalGold) {
                ToastUtils.show("当前余额不足，请先充值")
                ServiceCenter.get(MessageService::class.java)
                    .broadcast(context, "live", "no_money")
            } else {
                // The same duration value that updateDelayText shows in minutes, with -1 meaning
                // start at once. It also falls back to -1 when the fragment's config is null.
                val delay = this@SendPacketDialog.config?.durations?.get(durationIndex) ?: -1
                viewModel.sendRedPacket(
                    totalGoldText.toLong(),
                    mode,
                    packetType,
                    packetCountText.toInt(),
                    delay,
                    ClubManagerInstance.getInstance().currentRoomId,
                )
            }
        }

        /**
         * Acts only when the mode really changes. The selected card gets selectedBg, the other
         * card gets normalBg, and the title and description colours swap with them. Values other
         * than 1 and 2 are stored but leave the views unchanged.
         */
        private fun setMode(newMode: Int) {
            if (mode != newMode) {
                mode = newMode
                when (newMode) {
                    2 -> {
                        findViewById<LinearLayout>(R.id.mode_follow).setBackgroundResource(
                            normalBg
                        )
                        findViewById<LinearLayout>(R.id.mode_share).setBackgroundResource(
                            selectedBg
                        )
                        findViewById<TextView>(R.id.follow_title).setTextColor(colorActive)
                        findViewById<TextView>(R.id.follow_desc).setTextColor(colorActive)
                        findViewById<TextView>(R.id.share_title).setTextColor(colorInactive)
                        findViewById<TextView>(R.id.share_desc).setTextColor(colorInactive)
                    }

                    1 -> {
                        findViewById<LinearLayout>(R.id.mode_follow).setBackgroundResource(
                            selectedBg
                        )
                        findViewById<LinearLayout>(R.id.mode_share).setBackgroundResource(
                            normalBg
                        )
                        findViewById<TextView>(R.id.follow_title).setTextColor(colorInactive)
                        findViewById<TextView>(R.id.follow_desc).setTextColor(colorInactive)
                        findViewById<TextView>(R.id.share_title).setTextColor(colorActive)
                        findViewById<TextView>(R.id.share_desc).setTextColor(colorActive)
                    }
                }
            }
        }

        /**
         * Starts in mode 1 with a lucky packet (type 0), fills amount and count from the
         * randomConfig defaults and moves each cursor to the end of its text.
         */
        private fun initDefaults() {
            setMode(1)
            setPacketType(0)
            // 总金币
            findViewById<EditText>(R.id.amount_edit).also {
                it.setText(config.randomConfig.defaultMoney)
                it.setSelection(it.text.toString().length)
            }
            // 红包个数
            findViewById<EditText>(R.id.count_edit).also {
                it.setText(config.randomConfig.defaultPacketCount)
                it.setSelection(it.text.toString().length)
            }

            findViewById<TextView>(R.id.total_amount).text = config.randomConfig.defaultMoney

            // Picks the index of the first duration above -1, the first delayed option; e.g. [-1,
            // 180, 300] gives index 1. first throws NoSuchElementException when the list is empty
            // or every entry is -1.
            durationIndex = config.durations.indexOf(
                config.durations.first { value ->
                    value > -1
                }
            )
            updateDelayText()

            // Computes the commission once from the defaults; later edits refresh it through
            // validateInput.
            recalcCommission()
        }

        /**
         * 重新计算服务费
         */
        private fun recalcCommission() {
            // State is cleared first, so any early return leaves no tip and a hidden rate group.
            commissionAmount = 0
            commissionRate = 0
            commissionTip = ""
            val amount = findViewById<EditText>(R.id.amount_edit).text.toString().toLongOrNull() ?: 0
            var count = findViewById<EditText>(R.id.count_edit).text.toString().toLongOrNull() ?: 0
            // For lucky packets an average of 1 or less per packet gets no commission; e.g. 10
            // gold across 10 packets gives 1.0 and returns early.
            if (packetType == 0) {
                val avg = amount.toDouble() / count.toDouble()
                if (avg <= 1) {
                    updateRateTip()
                    return
                }
            }
            // Each range is checked against the total: above minMoney and up to max, where a
            // maxMoney of -1 means no upper bound. The loop does not stop at a match, so a later
            // matching range overwrites an earlier one.
            config.commissionConfig?.forEach { rateRange ->
                var max = rateRange.maxMoney
                if (max == -1) {
                    max = Int.MAX_VALUE
                }
                if (packetType == 0) {
                    // Lucky packets are charged on the total amount, so count is forced to 1 and
                    // totalGold equals the amount field.
                    count = 1
                }
                val totalGold = amount * count
                if (totalGold > rateRange.minMoney && totalGold <= max) {
                    // Integer math truncates amount × rate / 100 before multiplying by count.
                    // Example: equal packets of 150 at 3% with count 4 give 450 / 100 = 4, then 4
                    // × 4 = 16.
                    commissionAmount = amount * rateRange.rate / 100 * count
                    commissionRate = rateRange.rate
                    // The do-while(false) block runs once and lets break skip the tip formatting
                    // below.
                    do {
                        if (packetType == 0) {
                            val packetCount =
                                findViewById<EditText>(R.id.count_edit).text.toString().toLongOrNull()
                                    ?: 0
                            // For lucky packets the commission is dropped when the amount is below
                            // the packet count plus the commission; e.g. amount 100 with 98
                            // packets and commission 3 gives 100 < 101, so nothing is charged.
                            if (amount < packetCount + commissionAmount) {
                                // 增加的服务费超过单个红包金额不处理
                                commissionAmount = 0
                                commissionRate = 0
                                commissionTip = ""
                                // 跳过后面的提示文案
                                break
                            }
                        }
                        // The template receives the rate with a percent sign and then the amount;
                        // e.g. rate 3 and amount 16 pass "3%" and "16".
                        if (!config.commissionTip.isNullOrEmpty()) {
                            commissionTip = String.format(
                                config.commissionTip!!,
                                "$commissionRate%",
                                "$commissionAmount"
                            )
                        }
                    } while (false)
                    updateRateTip()
                }
            }
            // This final refresh covers the case where no range matched, which leaves the group
            // hidden.
            updateRateTip()
        }

        private fun updateRateTip() {
            // Visibility depends on commissionAmount alone, not on whether the tip text is empty.
            findViewById<TextView>(R.id.rate_tip).text = commissionTip
            findViewById<Group>(R.id.group_rate).visibility =
                if (commissionAmount > 0) View.VISIBLE else View.GONE
        }

        /**
         * 切换模式
         */
        private fun toggleType() {
            val newMode = if (packetType == 0) {
                1
            } else {
                0
            }
            // Switches between 0 and 1 only; any other value, such as the initial -1, becomes 0.
            setPacketType(newMode)
        }

        /**
         * Updates the toggle labels, lucky icon and amount title. For type 0 the amount field is
         * the total; for type 1 it is the per-packet amount. It does not revalidate by itself.
         */
        private fun setPacketType(mode: Int) {
            if (packetType != mode) {
                packetType = mode
                when (mode) {
                    0 -> {
                        findViewById<TextView>(R.id.type_text).text = "当前为拼手气红包，切换为"
                        findViewById<TextView>(R.id.type_change).text = "等额红包"
                        findViewById<ImageView>(R.id.ic_lucky).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.amount_title).text = "总金额"
                    }

                    1 -> {
                        findViewById<TextView>(R.id.type_text).text = "当前为等额红包，切换为"
                        findViewById<TextView>(R.id.type_change).text = "拼手气红包"
                        findViewById<ImageView>(R.id.ic_lucky).visibility = View.GONE
                        findViewById<TextView>(R.id.amount_title).text = "单个金额"
                    }
                }
            }
        }

        /**
         * 验证输入合法性，改变发送按钮状态
         */
        private fun validateInput() {
            // Empty or non-numeric fields count as 0, so they fail any minimum above 0.
            val amount = findViewById<EditText>(R.id.amount_edit).text.toString().toLongOrNull() ?: 0
            val count = findViewById<EditText>(R.id.count_edit).text.toString().toLongOrNull() ?: 0

            val amountEnable: Boolean; val countEnable: Boolean
            // Lucky packets use randomConfig: amount within min and max, count within minNum and
            // maxNum, and count no greater than the amount so each packet can get at least 1; e.g.
            // amount 5 with count 6 is rejected.
            if (packetType == 0) {
                with(config.randomConfig) {
                    if (amount < min) {
                        findViewById<TextView>(R.id.amount_limit_notice).text = minNotice
                        amountEnable = false
                    } else if (amount <= max) {
                        findViewById<TextView>(R.id.amount_limit_notice).text = ""
                        amountEnable = true
                    } else {
                        findViewById<TextView>(R.id.amount_limit_notice).text = maxNotice
                        amountEnable = false
                    }

                    if (count < minNum) {
                        findViewById<TextView>(R.id.count_limit_notice).text = minNumNotice
                        countEnable = false
                    } else if (count > maxNum) {
                        findViewById<TextView>(R.id.count_limit_notice).text = maxNumNotice
                        countEnable = false
                    } else if (count > amount) {
                        findViewById<TextView>(R.id.count_limit_notice).text =
                            "单个红包不能低于1钻哦~"
                        countEnable = false
                    } else {
                        findViewById<TextView>(R.id.count_limit_notice).text = ""
                        countEnable = true
                    }
                }
                // For lucky packets the total shown equals the amount field.
                findViewById<TextView>(R.id.total_amount).text = amount.toString()
            } else {
                // Equal packets use averageConfig, with the same range checks on the per-packet
                // amount but no count-against-amount rule. The total shown is amount × count, e.g.
                // 20 × 5 = 100.
                with(config.averageConfig) {
                    if (amount < min) {
                        findViewById<TextView>(R.id.amount_limit_notice).text = minNotice
                        amountEnable = false
                    } else if (amount <= max) {
                        findViewById<TextView>(R.id.amount_limit_notice).text = ""
                        amountEnable = true
                    } else {
                        findViewById<TextView>(R.id.amount_limit_notice).text = maxNotice
                        amountEnable = false
                    }

                    if (count < minNum) {
                        findViewById<TextView>(R.id.count_limit_notice).text = minNumNotice
                        countEnable = false
                    } else if (count > maxNum) {
                        findViewById<TextView>(R.id.count_limit_notice).text = maxNumNotice
                        countEnable = false
                    } else {
                        findViewById<TextView>(R.id.count_limit_notice).text = ""
                        countEnable = true
                    }
                }
                findViewById<TextView>(R.id.total_amount).text = "${amount * count}"
            }

            // Both checks must pass. The commission is then recalculated on every validation,
            // whatever the result.
            setSendEnabled(amountEnable && countEnable)

            recalcCommission()
        }

        /**
         * Only the label colour changes; the send click handler reads sendEnabled to decide.
         */
        private fun setSendEnabled(value: Boolean) {
            sendEnabled = value
            val button = findViewById<TextView>(R.id.button_text)
            button.setTextColor(if (value) enabledColor else disabledColor)
        }

        private fun updateDelayText() {
            // durationIndex must be a valid index into config.durations. -1 reads as an immediate
            // start; other values are divided by 60 with integer division, e.g. 300 shows 5.
            val delayTime = config.durations[durationIndex]
            findViewById<TextView>(R.id.delay_minutes).text =
                if (delayTime != -1) "${delayTime / 60}分后开始" else "立即开始"
        }

        /**
         * A flip has two legs: the first animation turns the root to edge-on, and its end listener
         * swaps the edit and rules content, then starts a second leg that turns it back to flat.
         */
        private fun playFlipAnimation() {
            centerX = findViewById<FrameLayout>(R.id.red_packet_send_root).width / 2F
            centerY = findViewById<FrameLayout>(R.id.red_packet_send_root).height / 2F

            if (frontAnimation == null) {
                createFrontAnimation()
            }
            if (backAnimation == null) {
                createBackAnimation()
            }

            // Taps are ignored while a first leg is running. The second legs are separate objects
            // built in the listeners, so they are not part of this check.
            if ((frontAnimation!!.hasStarted() && !frontAnimation!!.hasEnded()) ||
                (backAnimation!!.hasStarted() && !backAnimation!!.hasEnded())
            ) {
                return
            }

            if (showingFront) {
                findViewById<FrameLayout>(R.id.red_packet_send_root).startAnimation(frontAnimation)
            } else {
                findViewById<FrameLayout>(R.id.red_packet_send_root).startAnimation(backAnimation)
            }
            // showingFront changes when the animation starts, not when it ends, so it already
            // points to the page about to be shown.
            showingFront = !showingFront
        }

        private fun createFrontAnimation() {
            // Front leg turns from 0 to 90 degrees with acceleration; fillAfter keeps the edge-on
            // pose until the second leg takes over.
            frontAnimation =
                Rotate3dAnimation(
                    0F,
                    90F,
                    centerX,
                    centerY,
                    startDuration,
                    true
                )

            frontAnimation?.also { animation ->
                animation.duration = animDuration.toLong()
                animation.fillAfter = true
                animation.interpolator = AccelerateInterpolator()
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}
                    override fun onAnimationEnd(animation: Animation?) {
                        // The content is swapped while the view is edge-on, so the switch itself
                        // cannot be seen.
                        findViewById<ConstraintLayout>(R.id.ll_edit_content).visibility =
                            View.GONE
                        findViewById<ConstraintLayout>(R.id.ll_faq_content).visibility =
                            View.VISIBLE
                        // 270 -> 360度动画
                        val anim = Rotate3dAnimation(270F, 360F, centerX, centerY, startDuration, false)
                        anim.duration = animDuration.toLong()
                        anim.fillAfter = true
                        anim.interpolator = DecelerateInterpolator()
                        findViewById<FrameLayout>(R.id.red_packet_send_root).startAnimation(anim)
                    }

                    override fun onAnimationRepeat(animation: Animation?) {}
                })
            }
        }
        private fun createBackAnimation() {
            // Back leg mirrors the front one: 360 down to 270 degrees, after which the end
            // listener shows the edit page and plays the 90 to 0 leg.
            backAnimation =
                Rotate3dAnimation(360F, 270F, centerX, centerY, startDuration, true)

            backAnimation?.also { animation ->
                animation.duration = animDuration.toLong()
                animation.fillAfter = true
                animation.interpolator = AccelerateInterpolator()
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        findViewById<ConstraintLayout>(R.id.ll_edit_content).visibility =
                            View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.ll_faq_content).visibility =
                            View.GONE
                        // 90 -> 0度动画
                        val anim = Rotate3dAnimation(90F, 0F, centerX, centerY, startDuration, false)
                        anim.duration = animDuration.toLong()
                        anim.fillAfter = true
                        anim.interpolator = DecelerateInterpolator()
                        findViewById<FrameLayout>(R.id.red_packet_send_root).startAnimation(anim)
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }
        }
    }
}
