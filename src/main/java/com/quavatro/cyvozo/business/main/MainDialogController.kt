/*
 * Runs the startup dialog sequence on the main screen through a view model shared at activity
 * scope. The observers are registered first and the banner load starts after them. A banner result
 * shows an ad dialog when it is non-null, then starts the adult-verify check and an update check.
 * The verify result then picks either the kid-lock dialog or the verification dialog.
 */
package com.quavatro.cyvozo.business.main

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.galleza.app.update.AppUpdateManager
import com.galleza.business.ad.home.HomeAdDialog
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.user.safety.AdultVerify

class MainDialogController(private val activity: FragmentActivity) {

    private val viewModel: MainDialogViewModel =
        ViewModelProvider(activity).get(MainDialogViewModel::class.java)

    /**
     * Set once a verify result has been handled, whether or not any dialog was shown.
     */
    var isHandled = false

    fun observeDialogs() {
        viewModel.bannerLiveData.observe(activity, Observer {
            if (it != null) {
                val dialog = HomeAdDialog(activity, it)
                dialog.show()
            }
            // 检查实名认证弹窗
            viewModel.checkAdultVerify()
            // 检查应用更新
            AppUpdateManager.checkUpdate(activity, "launcher")
        })
        viewModel.adultVerifyLiveData.observe(activity, Observer {
            it.apply {
                AppLogger.i("当前验证值为：$verify，家长锁值：$lock")
                // The kid lock takes precedence: when lock is 1, the verify value is not examined
                // and no verification dialog appears.
                if (lock == 1) {
                    showKidLockDialog(activity, this)
                } else if (verify == -1 || verify == -2) {
                    val ignored = VerifyDialog.isIgnored()
                    AppLogger.i("认证弹框是否已经忽略了：$ignored")
                    if (!ignored) {
                        VerifyDialog.showInActivity(activity, verify)
                    }
                }
            }
            isHandled = true
        })
        // 获取广告数据
        viewModel.loadBanner()
    }

    private fun showKidLockDialog(activity: FragmentActivity, adultVerify: AdultVerify) {
        // The tag lookup keeps a second kid-lock dialog from stacking when a verify result arrives
        // again, for example after resetViewModel.
        if (activity.supportFragmentManager.findFragmentByTag("Kid_lock_dialog") != null) return
        KidLockDialog.newInstance(adultVerify.verify).let {
            it.show(activity.supportFragmentManager, "Kid_lock_dialog")
        }
    }

    /**
     * Re-runs only the verify check; the banner is not reloaded, so neither the ad dialog nor the
     * update check follows.
     */
    fun resetViewModel() {
        viewModel.checkAdultVerify()
    }
}
