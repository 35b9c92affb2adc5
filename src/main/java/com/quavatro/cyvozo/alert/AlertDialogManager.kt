/*
 * Turns server push messages into countdown alert dialogs. init must run first, because it creates
 * the Handler and registers WarnMessageListener with ConnectionManager. For each entry of an
 * s.warn message, a from value of logout goes through showCountDownAlert. Once that dialog is
 * dismissed, the user is cleared and the LoginCallback service is asked to log in again. Other
 * entries post a plain countdown dialog. All dialog work is posted to the handler.
 */
package com.quavatro.cyvozo.alert

import android.app.Dialog
import android.content.DialogInterface
import android.os.Handler
import android.view.KeyEvent

import com.wellara.conn.ConnectionManager
import com.wellara.conn.core.listener.NewMessageListener
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogCountDownOneButton
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton
import com.quavatro.cyvozo.common.widget.activity.ActivityTracker
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback
import com.quavatro.cyvozo.mechanism.user.UserManager

import org.json.JSONObject

import java.lang.ref.WeakReference

object AlertDialogManager {
    private var handler: Handler? = null
    /**
     * Weak, so the manager never keeps a dialog or its Activity alive. A cleared reference or a
     * hidden dialog is treated as no dialog.
     */
    private var dialogRef: WeakReference<Dialog>? = null

    fun getHandler(): Handler? {
        return handler
    }

    fun getDialogRef(): WeakReference<Dialog>? {
        return dialogRef
    }

    fun setDialogRef(reference: WeakReference<Dialog>?) {
        dialogRef = reference
    }

    fun init() {
        // Handler() binds to the Looper of the thread calling init, so every posted alert task
        // runs on that thread.
        handler = Handler()
        ConnectionManager.getInstance().addMessageListener(WarnMessageListener)
    }

    /**
     * Before init, handler is null and the call does nothing.
     */
    fun showCountDownAlert(time: Int, message: String, dismissListener: DialogInterface.OnDismissListener?) {
        handler?.post(CountDownAlertTask(time, message, dismissListener))
    }

    private class CountDownAlertTask(
        private val time: Int, private val message: String,
        private val dismissListener: DialogInterface.OnDismissListener?,
    ) : Runnable {
        override fun run() {
            val ref = getDialogRef()
            // Keeps at most one of these alerts on screen. If two logout entries arrive in one
            // push, the second task finds the first dialog showing and returns, dropping its
            // message and listener.
            if (ref != null) {
                val dialog = ref.get()
                if (dialog != null && dialog.isShowing) return
            }

            val currentActivity = ActivityTracker.getCurrentActivity() ?: return
            if (currentActivity.isFinishing) return

            val dialog = InkeDialogCountDownOneButton(currentActivity)
            dialog.setCountdownSeconds(time)
            dialog.setButtonText("我知道了")
            dialog.setMessage(message)
            // ConsumeKeyListener returns true for every key. Together with this, the confirm
            // button is left as the only way shown here to close the dialog.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setOnConfirmListener(DismissOnConfirm)
            dialog.setOnDismissListener(dismissListener)
            dialog.setOnKeyListener(ConsumeKeyListener)
            dialog.show()

            setDialogRef(WeakReference(dialog))
        }

        private object DismissOnConfirm : InkeDialogOneButton.ConfirmListener {
            override fun onConfirm(dialog: Dialog) {
                dialog.dismiss()
            }
        }

        private object ConsumeKeyListener : DialogInterface.OnKeyListener {
            override fun onKey(dialogInterface: DialogInterface, i: Int, keyEvent: KeyEvent?): Boolean {
                return true
            }
        }
    }

    private object WarnMessageListener : NewMessageListener {
        override fun onNewMsg(message: JSONObject) {
            AppLogger.log("AlertMessageCenter get message $message")
            // optJSONObject yields null when b is absent, so such messages match no branch and are
            // ignored.
            when (message.optJSONObject("b")?.optString("ev")) {
                "s.warn" -> {
                    ActivityTracker.getCurrentActivity() ?: return
                    val msgArray = message.optJSONArray("ms")
                    for (i in 0 until msgArray.length()) {
                        // Each entry needs c and remaining_time. Otherwise getString and getInt
                        // throw JSONException, which ends the loop for the remaining entries.
                        val content = msgArray.getJSONObject(i).getString("c")
                        val time = msgArray.getJSONObject(i).getInt("remaining_time")
                        val strFrom = when {
                            msgArray.getJSONObject(i).has("from") -> msgArray.getJSONObject(i).getString("from")
                            else -> ""
                        }
                        // Only an exact from of logout takes the guarded path. Other or missing
                        // values each post their own dialog, which can stack and is not recorded
                        // in dialogRef.
                        if (strFrom == "logout") {
                            AlertDialogManager.showCountDownAlert(time, content, LogoutOnDismiss)
                        } else {
                            AlertDialogManager.getHandler()?.post(CountDownMessageTask(time, content))
                        }
                    }
                }
            }
        }

        private object LogoutOnDismiss : DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface) {
                // With no current Activity at dismissal, the user data is not cleared and login is
                // not requested.
                val currentActivity = ActivityTracker.getCurrentActivity() ?: return

                UserManager.ins().clear()
                ServiceCenter.get(LoginCallback::class.java).loginWithAccount(currentActivity, "SESSION_EXPIRE")
            }
        }

        private class CountDownMessageTask(private val time: Int, private val content: String) : Runnable {
            override fun run() {
                val currentActivity = ActivityTracker.getCurrentActivity() ?: return
                if (currentActivity.isFinishing) return

                // Unlike the logout alert, this one keeps the dialog's default cancel and key
                // handling.
                val dialog = InkeDialogCountDownOneButton(currentActivity)
                dialog.setCountdownSeconds(time)
                dialog.setButtonText("我知道了")
                dialog.setMessage(content)
                dialog.setOnConfirmListener(DialogConfirmDismiss)
                dialog.show()
            }

            private object DialogConfirmDismiss : InkeDialogOneButton.ConfirmListener {
                override fun onConfirm(dialog: Dialog) {
                    dialog.dismiss()
                }
            }
        }
    }
}
