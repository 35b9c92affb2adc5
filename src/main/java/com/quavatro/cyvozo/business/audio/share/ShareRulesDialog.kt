/*
 * Fetches the rules text from LiveRepository and, once it arrives, shows it in an alert dialog
 * with one positive button that has no listener. A failed fetch shows the error message as a toast
 * instead. The success consumer holds the context only weakly, so a context released before the
 * result arrives is not kept alive, and no dialog appears.
 */
package com.quavatro.cyvozo.business.audio.share

import android.content.Context
import com.galleza.common.ui.dialog.IkAlertDialog
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.audio.repo.LiveRepository
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference

object ShareRulesDialog {


    // 展示广播规则对话框
    fun showRulesDialog(context: Context) {
        LiveRepository.getShareRules().subscribe(RulesDialogConsumer(WeakReference(context)),
                RulesErrorConsumer)
    }

    /**
     * Holds no state, so one shared object serves every call.
     */
    private object RulesErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            logError(e)
        }

        private fun logError(e: Throwable) {
            ToastUtils.show(e.message)
        }
    }

    private class RulesDialogConsumer(private val reference: WeakReference<Context>) : Consumer<String> {
        override fun accept(rules: String) {
            showDialog(rules)
        }

        private fun showDialog(rules: String) {
            // Skip when the context has already been released
            val context = reference.get() ?: return
            // The dialog is built on the context that the weak reference still resolves to.
            IkAlertDialog.Builder(context, R.style.IkAlertDialogTheme)
                    .setTitle3("广播规则")
                    .setMessage(rules)
                    .setPositiveButton("知道了", null)
                    .show()
        }
    }

}
