/*
 * A dialog that checks a phone number with a code before calling verifyPhone on
 * VerifyPhoneViewModel, passing the red packet id and the current club id. The companion show()
 * packs the phone and red packet id into the arguments, and onAttach reads them back. Tapping the
 * get-code view starts a 60-second countdown, requests a voice code and stores the request_id that
 * the view model returns. Tapping confirm sends the typed code with that request_id; a successful
 * result dismisses the dialog, and every dismissal posts an AudioEventHolder on EventBus.
 */
package com.quavatro.cyvozo.business.room.redpacket.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.audio.event.AudioEventHolder
import com.quavatro.cyvozo.business.room.redpacket.viewmodel.VerifyPhoneViewModel
import com.quavatro.cyvozo.common.widget.keyboard.util.KeyboardUtil
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.logger.AppLogger
import de.greenrobot.event.EventBus
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class VerifyPhoneDialog : LeakDialogFragment(), TextWatcher, View.OnClickListener {

    private var phone: String? = null
    private var redPacketId: String? = null
    private lateinit var viewModel: VerifyPhoneViewModel

    private var timerSubscription: Subscription? = null
    private var codeView: TextView? = null
    private var codeEditText: EditText? = null
    private var confirmButton: Button? = null

    /**
     * Submission needs both values: codeSent is set when a code is requested, and requestId is
     * filled only when voiceCodeResult delivers a response.
     */
    private var codeSent: Boolean = false
    private var requestId: String = ""

    /**
     * Length of the resend countdown, in timer ticks of one second.
     */
    private val countdownSeconds = 60

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            phone = it.getString("extra_phone")
            redPacketId = it.getString("extra_red_packet_id")
        }

        // Resets the request state on each attach so a reused instance does not submit a stale
        // request_id.
        codeSent = false
        requestId = ""
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // DialogFragment calls onCreateDialog before onCreateView, so the lateinit viewModel is
        // already set when inflateView observes it.
        viewModel = ViewModelProvider(this).get(VerifyPhoneViewModel::class.java)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.TransparentBackgroundDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflateView(inflater)

    private fun inflateView(inflater: LayoutInflater): View {
        val view = inflater.inflate(R.layout.dialog_verify_phone, null)

        phone?.let {
            view.findViewById<TextView>(R.id.tv_phone).text = it.maskPhone()
        }

        view.findViewById<EditText>(R.id.et_code).setText("")
        view.findViewById<EditText>(R.id.et_code).addTextChangedListener(this)
        codeEditText = view.findViewById(R.id.et_code)

        view.findViewById<TextView>(R.id.tv_get_code).setOnClickListener(this)
        // Without a phone number the get-code view stays disabled, since requestCode does nothing
        // when phone is null.
        view.findViewById<TextView>(R.id.tv_get_code).isEnabled = !TextUtils.isEmpty(phone)
        codeView = view.findViewById(R.id.tv_get_code)

        view.findViewById<Button>(R.id.btn_code_confirm).setOnClickListener(this)
        confirmButton = view.findViewById(R.id.btn_code_confirm)

        viewModel.voiceCodeResult.observe(
            viewLifecycleOwner,
            Observer {
                it?.also { newRequestId ->
                    requestId = newRequestId.request_id
                }
            }
        )

        viewModel.verifyResult.observe(
            viewLifecycleOwner,
            Observer {
                // The error tip is hidden first and shown again only for a failed result; a null
                // result leaves it hidden.
                view.findViewById<TextView>(R.id.tv_error_tip).visibility = View.GONE
                it?.apply {
                    view.findViewById<TextView>(R.id.tv_error_tip).visibility =
                        if (success()) View.GONE else View.VISIBLE
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.show(message)
                    }
                    if (success()) {
                        dismiss()
                    }
                }
            }
        )
        return view
    }

    override fun onClick(v: View) {
        // Taps that ClickUtils reports as too fast are dropped, so a double tap cannot send two
        // requests.
        if (ClickUtils.isFastClick(v)) {
            return
        }
        when (v.id) {
            com.wellara.chorus.R.id.tv_get_code -> {
                requestCode()
            }
            com.wellara.chorus.R.id.btn_code_confirm -> {
                submitCode()
            }
        }
    }

    private fun submitCode() {
        // Confirming before the voice-code response has set requestId shows the "get code first"
        // toast even after the button was tapped.
        if (codeSent && !TextUtils.isEmpty(requestId)) {
            val code = getInputCode()
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show("请输入验证码")
                return
            }
            phone?.apply {
                viewModel.verifyPhone(code, requestId, this, redPacketId, ClubManagerInstance.getInstance().clubId)
            }
        } else {
            ToastUtils.show("请先获取验证码")
        }
    }

    private fun requestCode() {
        phone?.apply {
            // The timer is started before the request, so the get-code view is disabled at once
            // and cannot be tapped again until the countdown ends.
            startTimer()
            viewModel.requestVoiceCode(this, "verify")
            codeSent = true

            focusCodeInput()
        }
    }

    private fun startTimer() {
        AppLogger.error("VerifyPhoneDialog--startTimer")

        codeView?.isEnabled = false
        // Cancels any earlier countdown so only one interval subscription updates the view at a
        // time.
        stopTimer()
        // Ticks run on the main thread because onTimerTick changes the view.
        timerSubscription = Observable.interval(
            1L,
            TimeUnit.SECONDS,
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { time: Long ->
                    onTimerTick(time)
                },
                { error: Throwable ->
                    AppLogger.error("VerifyPhoneDialog-startTimer-error:${error.message}")
                },
            )
    }

    // Shows the remaining seconds, or re-enables the button once the countdown has run out.
    private fun onTimerTick(time: Long) {
        // interval emits 0 after the first second, so the view shows "60s" at 1 s and "1s" at 60
        // s; tick 60 arrives at 61 s, gives 0 and restores the view.
        val remainSecs = countdownSeconds - time
        if (remainSecs <= 0L) {
            stopTimer()
            updateCodeButton("获取验证码", true, "#0076FF")
        } else {
            updateCodeButton(
                "${remainSecs}s",
                false,
                "#999999"
            )
        }
    }

    private fun updateCodeButton(text: String, enable: Boolean, colorHex: String) {
        codeView?.apply {
            this.text = text
            isEnabled = enable
            this.setTextColor(Color.parseColor(colorHex))
        }
    }

    private fun stopTimer() {
        timerSubscription?.unsubscribe()
        timerSubscription = null
    }

    override fun afterTextChanged(editable: Editable?) {
        getInputCode()?.also {
            // Enables confirm only after a code was requested and the trimmed input has more than
            // two characters, for example "123" but not "12".
            confirmButton?.isEnabled = it.length > 2 && codeSent
        }
    }

    private fun getInputCode(): String? {
        return codeEditText?.text?.toString()?.trim()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun onDestroyView() {
        // The timer is stopped with the view, so no tick writes to codeView after it is torn down.
        stopTimer()
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Posted on every dismissal, including a dismissal after a successful verification and a
        // user cancel.
        postDismissEvent()
        super.onDismiss(dialog)
    }

    private fun focusCodeInput() {
        codeEditText?.also {
            it.isFocusable = true
            it.requestFocus()
            KeyboardUtil.show(it, context)
        }
    }

    private fun postDismissEvent() {
        EventBus.getDefault().post(AudioEventHolder())
    }

    companion object {

        /**
         * The dialog needs a FragmentActivity for its fragment manager; findFragmentActivity
         * resolves it from the given context.
         */
        fun show(context: Context, phone: String, redPacketId: String?) {
            val activity = context.findFragmentActivity()

            VerifyPhoneDialog().apply {
                arguments = Bundle().apply {
                    putString("extra_phone", phone)
                    putString("extra_red_packet_id", redPacketId)
                }
            }.also {
                if (activity != null) {
                    it.show(activity.supportFragmentManager, "VerifyPhoneDialog")
                } else {
                    // With no FragmentActivity the dialog is not shown, and only an error is
                    // logged.
                    AppLogger.error("Show Verify dialog need a FragmentActivity context!!")
                }
            }
        }
    }
}
