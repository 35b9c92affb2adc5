/*
 * Starts a live room and reacts to the result. It requests creation through a PrepareLiveViewModel
 * scoped to the given fragment or activity and shows a loading dialog while the state is loading.
 * On success it opens the room through DMGT; on failure it shows a dialog or toast chosen by error
 * code. The context is held weakly and checked before any UI step. The observer detaches after the
 * first non-loading state, so an instance handles one outcome, which setResultCallback reports as
 * true or false.
 */
package com.quavatro.cyvozo.business.user.live

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.dialog.IkLoadingDialog
import com.huawei.android.hms.agent.common.ThreadUtil
import com.quavatro.cyvozo.analytics2.UmengEventReporter
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.room.GameRoomManager
import com.quavatro.cyvozo.common.plugin.model.FromEntity
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback
import com.quavatro.cyvozo.mechanism.user.UserManager

import java.lang.ref.WeakReference

class RoomCreateHelper {

    private val viewModel: PrepareLiveViewModel
    private val contextRef: WeakReference<Context>
    private var loadingDialog: Dialog? = null
    private var fromEntity: FromEntity? = null
    private var createFrom: String? = null
    private var onResultCallback: ((Boolean) -> Unit)? = null

    companion object factory {

        fun newInstance(fragment: Fragment): RoomCreateHelper {
            return RoomCreateHelper(fragment)
        }

        fun newInstance(context: Context): RoomCreateHelper {
            // Precondition: the context must be, or wrap, a FragmentActivity, or the !! throws.
            return RoomCreateHelper(findActivity(context)!!)
        }

        /**
         * 递归查找Context的FragmentActivity实例
         */
        private fun findActivity(context: Context): FragmentActivity? {
            // FragmentActivity is checked before ContextWrapper because it is itself a
            // ContextWrapper. Wrappers are unwrapped through baseContext until an activity or a
            // non-wrapper context is reached.
            return when (context) {
                is FragmentActivity -> context
                is ContextWrapper -> findActivity(context.baseContext)
                else -> null
            }
        }
    }

    private constructor(fragment: Fragment) {
        viewModel = ViewModelProvider(fragment).get(PrepareLiveViewModel::class.java).also {
            // LiveData hands its current value to a new observer. A result left in the shared
            // ViewModel by an earlier helper is cleared here so it is not replayed.
            it.state.value = null
        }
        contextRef = WeakReference(fragment.requireActivity())
        // requireActivity and viewLifecycleOwner throw unless the fragment is attached and its
        // view exists.
        observeState(fragment.viewLifecycleOwner)
    }

    private constructor(activity: FragmentActivity) {
        viewModel = ViewModelProvider(activity).get(PrepareLiveViewModel::class.java).also {
            it.state.value = null
        }
        contextRef = WeakReference(activity)
        observeState(activity)
    }

    fun openRoom(mode: Int, from: FromEntity, createFromStrUMeng: String?, showDialog: Boolean, modeDialogFrom: String?) {
        // When the mode dialog is shown, the mode picked there replaces the mode argument. If the
        // context is gone, nothing is requested.
        if (showDialog && GameRoomManager.isFirstEnterRoomNewVersion()) {
            contextRef.get()?.let { context ->
                GameRoomManager.showChooseRoomModeDialog(context, modeDialogFrom) { modeType: Int ->
                    createRoom(modeType, from, createFromStrUMeng)
                }
            }
        } else {
            fromEntity = from
            createFrom = createFromStrUMeng
            viewModel.prepareLive(mode)
        }
    }

    fun createRoom(mode: Int = -1, from: FromEntity, createFromStrUMeng: String? = null) {
        fromEntity = from
        createFrom = createFromStrUMeng
        viewModel.prepareLive(mode)
    }

    fun setResultCallback(callback: ((Boolean) -> Unit)?) {
        onResultCallback = callback
    }

    private fun observeState(lifecycleOwner: LifecycleOwner) {
        // Removing first avoids LiveData's error when the same observer is added with a different
        // owner.
        viewModel.state.removeObserver(stateObserver)
        viewModel.state.observe(lifecycleOwner, stateObserver)
    }

    /**
     * This initializer runs before either constructor body, so it is set when observeState uses
     * it. Null states are the reset value and are ignored.
     */
    private val stateObserver = Observer<PrepareState?> { state ->
        state ?: return@Observer
        handleState(state)
    }

    private fun handleState(state: PrepareState) {
        if (state.loading) {
            showLoading()
        } else {
            dismissLoading()
            // Detached after the first final state; later results from the ViewModel are not
            // handled by this instance.
            viewModel.state.removeObserver(stateObserver)

            val errorCode = state.errorCode
            val liveModel = state.liveModel
            if (errorCode == 0 && liveModel != null) {
                // If the context is gone, no room is opened and the callback is not invoked.
                val context = contextRef.get() ?: return
                DMGT.gotoRoom(context, liveModel, fromEntity, UserManager.ins().uid, null)
                createFrom?.let {
                    // The create event is reported off the main thread, and only when a non-empty
                    // source is given and the model marks a first creation.
                    if (it.isNotEmpty() && liveModel.first_create) {
                        ThreadUtil.INST.execute {
                            UmengEventReporter.reportCreateRoom(liveModel.show_id.toString(), createFrom)
                        }
                    }
                }
                onResultCallback?.invoke(true)
            } else if (errorCode != 0) {
                showError(errorCode, state.errorMessage)
                onResultCallback?.invoke(false)
            } else {
                // Code 0 without a model falls back to a generic toast.
                ToastUtils.show("创建房间失败")
                onResultCallback?.invoke(false)
            }
        }
    }

    private fun showLoading() {
        // Any earlier dialog is cancelled before a new one is built. If the context is gone, the
        // field keeps the cancelled one.
        loadingDialog?.cancel()
        contextRef.get()?.let { context ->
            loadingDialog = IkLoadingDialog.Builder(context).setCancelable(false).build()
        }
    }

    private fun dismissLoading() {
        loadingDialog?.cancel()
    }

    private fun showError(errorCode: Int, message: String?) {
        AppLogger.e("打开/创建房间失败：($errorCode, $message)")
        // Codes 1100 and 1101 show a dialog whose button leads to logoutWithAccount or to
        // real-name verification. Code 10001 shows the server message in a dialog, and any other
        // code only toasts the message.
        when (errorCode) {
            1100 -> {
                contextRef.get()?.let { context ->
                    IkAlertDialog.Builder(context)
                        .setTitle3("提示")
                        .setMessage("绑定手机后才能开房间哦")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("绑定") { _, _ ->
                            ServiceCenter.get(LoginCallback::class.java).logoutWithAccount(context, "CREATE_ROOM_PHONE_BIND")
                        }.show()
                }
            }
            1101 -> {
                //未实名认证
                contextRef.get()?.let { context ->
                    IkAlertDialog.Builder(context)
                        .setTitle3("提示")
                        .setMessage("实名认证后才能开房间哦")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("立即认证") { _, _ ->
                            DMGT.gotoRealNameVerify(context)
                        }
                        .show()
                }
            }
            10001 -> {
                contextRef.get()?.let { context ->
                    IkAlertDialog.Builder(context)
                        .setTitle3("提示")
                        .setMessage(message)
                        .setPositiveButton("知道了") { dialog, _ -> dialog.cancel() }
                        .show()
                }
            }
            else -> ToastUtils.show(message)
        }
    }
}
