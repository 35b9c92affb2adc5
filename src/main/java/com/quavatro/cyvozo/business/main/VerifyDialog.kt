/*
 * Shows a real-name verification prompt that cannot be cancelled; its positive action depends on a
 * mode passed through the fragment arguments. With mode -1 it opens certification, with -2 it
 * calls logoutWithAccount, and with any other value it only closes. Choosing to skip stores a
 * per-user flag in MMKV, which callers read through isIgnored before showing the prompt again, and
 * clearIgnored removes that flag. The mode is read from the arguments in onAttach, so only
 * instances built by newInstance carry a mode.
 */
package com.quavatro.cyvozo.business.main

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.galleza.common.ui.dialog.IkAlertDialog
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity
import com.quavatro.cyvozo.mechanism.network.H5Url
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.tencent.mmkv.MMKV

class VerifyDialog : DialogFragment() {
    /**
     * Stays -1 when there are no arguments. If arguments exist without the key, getInt yields 0
     * and the positive button only closes the dialog.
     */
    private var verifyMode = -1

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Both the fragment and the built dialog are made non-cancelable, so back presses and
        // outside taps cannot dismiss the prompt without a choice.
        isCancelable = false
        return IkAlertDialog.Builder(context).setCancelable(false).setTitle("温馨提示")
                .setMessage("亲爱的K遇用户，为了更好地保护未成年人用户，即日起我们将启动对所有K遇用户的实名认证；请您完成实名认证以便继续使用K遇~")
                .setNegativeButton("了解《K遇未成年人保护计划》", false, DialogInterface.OnClickListener { _, _ ->
                    WebKitParam(H5Url.MINOR_AGREEMENT.url).let { InKeWebActivity.openLink(context, it) }
                }).setNegativeButton("暂不认证", IgnoreClickListener).setPositiveButton("立即认证", false, DialogInterface.OnClickListener { di, _ ->
                    when (verifyMode) {
                        -1 -> {
                            DMGT.openRealNameCertificate(context)
                            di.cancel()
                        }
                        -2 -> {
                            ServiceCenter.get(LoginCallback::class.java).logoutWithAccount(context, "CREATE_ROOM_PHONE_BIND")
                            di.cancel()
                        }
                        else -> {
                            di.cancel()
                        }
                    }
                }).create()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            verifyMode = it.getInt(EXTRA_VERIFY_MODE)
        }
    }

    companion object {
        private const val EXTRA_VERIFY_MODE = "extra_verify_mode"

        fun newInstance(mode: Int): VerifyDialog {
            return VerifyDialog().apply {
                arguments = Bundle().apply { putInt(EXTRA_VERIFY_MODE, mode) }
            }
        }

        fun showInActivity(activity: FragmentActivity, mode: Int) {
            newInstance(mode).show(activity.supportFragmentManager, "Verify_dialog")
        }

        fun showInManager(fragmentManager: FragmentManager, mode: Int) {
            newInstance(mode).show(fragmentManager, "Verify_dialog")
        }

        /**
         * The key includes the current user's uid, so a skip by one account does not hide the
         * prompt for another account on the same device.
         */
        fun isIgnored(): Boolean {
            return UserManager.ins().run {
                "key_verify_ignored_" + uid + "_3202"
            }.let {
                MMKV.defaultMMKV().getBoolean(it, false)
            }
        }

        fun setIgnored() {
            UserManager.ins().run {
                "key_verify_ignored_" + uid + "_3202"
            }.let {
                MMKV.defaultMMKV().putBoolean(it, true)
            }
        }

        fun clearIgnored() {
            UserManager.ins().run {
                "key_verify_ignored_" + uid + "_3202"
            }.let {
                MMKV.defaultMMKV().removeValueForKey(it)
            }
        }
    }

    /**
     * A shared stateless listener. The flag is saved before the dialog is cancelled, so isIgnored
     * already returns true once the dialog is gone.
     */
    private object IgnoreClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            setIgnored()
            di.cancel()
        }
    }
}
