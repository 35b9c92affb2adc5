/*
 * Shows a password dialog for the parental monitoring lock that cannot be dismissed without
 * unlocking. newInstance stores a mode in the arguments, and onCreate reads it back.
 * onCreateDialog builds an IkPasswordInputDialog and sends the typed password to
 * KidLockViewModel.unlock. It then observes unlockedLiveData: true closes the dialog and, for
 * modes -1 or -2, may show VerifyDialog, while false shows an error hint.
 */
package com.quavatro.cyvozo.business.main

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.galleza.common.ui.dialog.IkPasswordInputDialog
import com.quavatro.cyvozo.common.util.UserViewUtils
import com.quavatro.cyvozo.logger.AppLogger

class KidLockDialog : DialogFragment() {
    companion object {
        fun newInstance(mode: Int): KidLockDialog {
            return KidLockDialog().apply {
                arguments = Bundle().also {
                    it.putInt("extra_verify_mode", mode)
                }
            }
        }
    }

    /**
     * Keeps 1 only when there are no arguments at all. If arguments exist without the key, getInt
     * returns 0.
     */
    private var verifyMode: Int = 1

    private var viewModel: KidLockViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.also {
            verifyMode = it.getInt("extra_verify_mode")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The view model is fetched once and reused if onCreateDialog runs again for the same
        // fragment.
        if (viewModel == null) {
            viewModel = ViewModelProvider(this).get(KidLockViewModel::class.java)
        }
        return IkPasswordInputDialog(context).also { passwordDialog ->
            passwordDialog.setOnKeyListener(BackKeyListener)
            passwordDialog.setCanceledOnTouchOutside(false)
            // Together with the back-key listener and the outside-touch setting, this leaves a
            // correct password as the only way to close the dialog.
            passwordDialog.setCancelable(false)
            passwordDialog.setTitle("家长监控模式")
            passwordDialog.setPasswordLength(4)
            passwordDialog.setHint("请输入4为数字密码", false)
            passwordDialog.setTipsWithColor(buildSupportHint(), 0xFFFF6793.toInt(), SupportClickListener)
            passwordDialog.setActionButton("确定") { _, password ->
                viewModel?.unlock(password)
            }
            // Uses the fragment itself as the lifecycle owner, so results stop arriving once the
            // fragment is destroyed.
            viewModel?.unlockedLiveData?.observe(this, Observer {
                if (it) {
                    passwordDialog.cancel()
                    // Only modes -1 and -2 continue to the verification dialog after a successful
                    // unlock. It is skipped if VerifyDialog reports it as ignored.
                    if (verifyMode == -1 || verifyMode == -2) {
                        val hide = VerifyDialog.isIgnored()
                        AppLogger.info("认证弹框是否已经忽略了：$hide")
                        if (!hide) {
                            VerifyDialog.showInManager(parentFragmentManager, verifyMode)
                        }
                    }
                } else {
                    passwordDialog.setHint("密码错误", true)
                }
            })
        }
    }

    private fun buildSupportHint(): CharSequence {
        val tip = "如果您忘记密码，请联系官方客服微信\nSupportWx"
        return SpannableString(tip).also {
            // Index 18 is just past the 17-character sentence and its newline, so only "SupportWx"
            // on the second line is underlined.
            it.setSpan(UnderlineSpan(), 18, tip.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    // Consumes the back key so the lock dialog cannot be dismissed
    private object BackKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            // Returns true only for the back key's ACTION_DOWN, which consumes that press. Every
            // other key event is left to the dialog's default handling.
            return event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    private object SupportClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Copies the same literal that the hint underlines, so tapping the tip puts that ID on
            // the clipboard.
            UserViewUtils.copyToClipboard(v.context, "SupportWx")
        }
    }
}
