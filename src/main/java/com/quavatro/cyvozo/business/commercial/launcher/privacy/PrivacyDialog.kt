/*
 * Shows a privacy notice dialog whose text contains two tappable titles, and reports those taps
 * and the confirm or cancel choice to one Listener. The constructor builds the styled text, wires
 * both buttons to onClick, and turns off outside-touch and back-key cancelling. The buttons close
 * the dialog through AudioDialogQueue before calling the listener. The listener is null until
 * setOnDialogChildViewClickListener is called, and any tap before then only closes the dialog or
 * does nothing.
 */
package com.quavatro.cyvozo.business.commercial.launcher.privacy

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog
import com.quavatro.cyvozo.business.audio.club.AudioDialogQueue

/**
 * K遇隐私协议弹窗
 * */
class PrivacyDialog(context: Context) : CommonDialog(context), View.OnClickListener {

    /**
     * Built once in init. The span offsets below index into this exact text.
     */
    private val agreementText = SpannableStringBuilder()

    private var listener: Listener? = null

    fun getListener() = listener

    init {
        setContentView(R.layout.privacy_dialog)
        // ownerActivity is set only when the dialog is built from an Activity; any other context
        // leaves it unset.
        if (context is Activity) {
            ownerActivity = context
        }

        agreementText.apply {
            append("感谢您使用K遇空间，我们非常重视隐私和个人信息保护。在您使用的过程中，我们可能会对您部分个人信息进行收集、使用和共享。\n\n" +
                    "1.我们可能会申请系统设备权限收集设备信息、日志信息，用于信息推送和安全风控，并申请存储权限，用于下载及缓存相关文件。\n" +
                    "2.摄像头、麦克风、相册、存储空间、GPS等敏感权限均不会默认或强制开启收集信息。\n" +
                    "3.未经您同意，我们不会出售或出租您的任何信息。\n" +
                    "4.您可以访问、更正、删除个人信息，我们也提供账户注销、投诉方式。\n" +
                    "5.如您在其他应用中打开K遇，LinkPage SDK需要读取您的设备信息、网络信息，用于实现打开应用并完成目标页面定位。\n" +
                    "更多详细信息，欢迎您点击查看")
            // The span ranges below assume the first block ends at index 298. This 10-character
            // title fills 298–308, "和" sits at 308, and the 6-character policy title fills
            // 309–315. Editing any appended text shifts these positions, and the offsets must then
            // be changed to match.
            append("《K遇空间服务协议》")
            append("和")
            append("《隐私政策》")
            append("，如您同意，请点击“同意”并接受我们的服务，感谢您的信任")

            // The listener is read at tap time, so a listener set after construction still
            // receives taps. The underline is switched off, so only the color marks the link.
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    listener?.onUserAgreementClick()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, 298, 308, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Uses the same range as the clickable span, so the colored text and the tap area line
            // up.
            setSpan(ForegroundColorSpan(context.resources.getColor(R.color.inke_color_1)),
                    298, 308, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    listener?.onPrivacyPolicyClick()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, 309, 315, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            setSpan(ForegroundColorSpan(context.resources.getColor(R.color.inke_color_1)),
                    309, 315, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        findViewById<TextView>(R.id.txt_content).apply {
            text = agreementText
            // Without LinkMovementMethod, the ClickableSpans would not receive taps.
            movementMethod = LinkMovementMethod.getInstance()
        }

        // Both buttons route to onClick below, which tells them apart by view id.
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener(this)

        // 不允许点击外部取消
        setCanceledOnTouchOutside(false)
        // 点击返回键不允许取消
        setCancelable(false)
        // 不允许点击取消键
        setOnKeyListener { _, keyCode, event ->
            event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    fun setOnDialogChildViewClickListener(listener: PrivacyDialog.Listener?) {
        this.listener = listener
    }

    /**
     * Dismisses first, then notifies the listener, so the dialog closes even when no listener is
     * set. A view with any other id falls through the when and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_confirm -> {
                AudioDialogQueue.dismiss(this)
                listener?.onConfirm()
            }

            R.id.btn_cancel -> {
                AudioDialogQueue.dismiss(this)
                listener?.onCancel()
            }
        }
    }

    /**
     * onConfirm and onCancel come from the two buttons; the other two come from the linked titles
     * in the text.
     */
    interface Listener {
        fun onUserAgreementClick()
        fun onPrivacyPolicyClick()
        fun onConfirm()
        fun onCancel()
    }
}
