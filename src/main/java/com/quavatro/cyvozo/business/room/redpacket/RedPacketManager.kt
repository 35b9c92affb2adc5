/*
 * Routes the result of a red-packet grab to the matching dialog. It also offers helpers to show
 * the prepare, detail and other-rooms dialogs and to unlock a password-protected room.
 * handleRedPacket reads the result code and calls private show-helpers, each of which only
 * forwards to a dialog's static show; codes 0 and 1004 go through openResultDialog, which picks a
 * dialog by packet type. loadOtherRedPackets and judgeRoomPassword subscribe to repository calls
 * and act inside their callbacks. The password flow runs in order: promptRoomPassword builds the
 * input dialog, its button calls judgeRoomPassword, and a correct answer stores the room token on
 * ClubManagerInstance.
 */
package com.quavatro.cyvozo.business.room.redpacket

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import com.galleza.common.ui.dialog.IkPasswordInputDialog
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils
import com.quavatro.cyvozo.business.audio.audience.ui.dialog.BindPhoneDialog
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.audio.lock.LockRoomModel
import com.quavatro.cyvozo.business.audio.lock.pojo.JudgeRoomPsw
import com.quavatro.cyvozo.business.room.redpacket.repo.RedPacketRepository
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketResultModel
import com.quavatro.cyvozo.business.room.redpacket.ui.OpenFollowRedPacketDialog
import com.quavatro.cyvozo.business.room.redpacket.ui.OpenShareRedPacketDialog
import com.quavatro.cyvozo.business.room.redpacket.ui.OtherRedPacketRoomDialog
import com.quavatro.cyvozo.business.room.redpacket.ui.PrePareShowRedPacketDialog
import com.quavatro.cyvozo.business.room.redpacket.ui.RedPacketDetailDialog
import com.quavatro.cyvozo.business.room.redpacket.ui.RodFailRedPacketDialog
import com.quavatro.cyvozo.business.room.redpacket.ui.RodSuccessRedPacketDialog
import com.quavatro.cyvozo.business.room.redpacket.ui.VerifyPhoneDialog
import com.quavatro.cyvozo.common.widget.activity.ActivityTracker
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.user.UserManager

object RedPacketManager {

    var roomId = ""

    /**
     * Shows nothing when the context is not an Activity or is already destroyed. The dialog's show
     * takes redPacketId before liveId, the reverse of this method's parameters.
     */
    fun showPrepareRedPacketDialog(context: Context, liveId: String, redPacketId: String) {
        if (context is Activity && !context.isDestroyed) {
            PrePareShowRedPacketDialog.show(context, redPacketId, liveId)
        }
    }

    /**
     * A null model does nothing, not even a log line. The logged id prefers packetInfo.redPacketId
     * and falls back to the top-level redPacketId. Codes not listed reach the else branch and only
     * toast the server message; for example, code 1001 toasts and then opens the bind-phone
     * dialog, which needs an Activity.
     */
    fun handleRedPacket(context: Context, liveId: String, model: RedPacketResultModel?) {
        model?.let {
            AppLogger.e("RedPacketManager-handleRedPacket-code=${it.code}  redPacketId=${model.packetInfo?.redPacketId
                    ?: model.redPacketId}")
            when (it.code) {
                // 1004 is handled the same way as a successful grab
                0, 1004 -> openResultDialog(context, liveId, it)
                1001 -> {
                    ToastUtils.show(it.message)
                    showBindPhoneDialog(context)
                }
                1002 -> {
                    ToastUtils.show(it.message)
                    showVerifyPhoneDialog(context, it.phone, it.packetInfo?.redPacketId)
                }
                1003 -> {
                    ToastUtils.show(it.message)
                    DMGT.openRealNameCertificate(context)
                }
                1005 -> {
                    // This branch passes the club manager's current room id, not the liveId
                    // argument, as the dialog's id.
                    val roomId = ClubManagerInstance.getInstance().currentRoomId
                    showRodSuccessDialog(context, roomId, it)
                }
                // All five codes open the same failure dialog with the unchanged model.
                1006, 1007, 1008, 1009, 1010
                -> {
                    showRodFailDialog(context, liveId, it)
                }
                else -> ToastUtils.show(it.message)
            }
        }
    }

    /**
     * A non-Activity context shows no dialog and gives no feedback beyond the toast already shown.
     */
    private fun showBindPhoneDialog(context: Context) {
        if (context is Activity)
            BindPhoneDialog(context).show()
    }

    /**
     * A null phone becomes an empty string, while redPacketId is passed on even when null.
     */
    private fun showVerifyPhoneDialog(context: Context, phone: String?, redPacketId: String?) {
        VerifyPhoneDialog.show(context, phone ?: "", redPacketId)
    }


    fun showRodSuccessDialog(context: Context, liveId: String, model: RedPacketResultModel?) {
        RodSuccessRedPacketDialog.show(context, liveId, model)
    }

    /**
     * Without packetInfo nothing is shown. Type 1 opens the follow dialog and type 2 the share
     * dialog; any other type shows nothing, even though the grab itself succeeded.
     */
    private fun openResultDialog(context: Context, liveId: String, model: RedPacketResultModel) {
        model.packetInfo?.let {
            when (it.redPacketType) {
                1 -> showOpenFollowDialog(context, liveId, model)
                2 -> showOpenShareDialog(context, liveId, model)
            }
        }
    }

    private fun showOpenFollowDialog(
        context: Context,
        liveId: String,
        model: RedPacketResultModel
    ) {
        OpenFollowRedPacketDialog.show(context, liveId, model)
    }

    private fun showOpenShareDialog(context: Context, liveId: String, model: RedPacketResultModel) {
        OpenShareRedPacketDialog.show(context, liveId, model)
    }

    private fun showRodFailDialog(
        context: Context,
        roomId: String,
        model: RedPacketResultModel?
    ) {
        RodFailRedPacketDialog.show(context, roomId, model)
    }


    /**
     * The other-rooms dialog opens only when the response succeeds with a non-empty list. The
     * destroyed check sits inside the callback because the Activity can close before the response
     * arrives. Errors are only logged.
     */
    fun loadOtherRedPackets(context: Context, liveId: String, redPacketId: String) {
        RedPacketRepository.getOtherRedPacketRooms(
            liveId, redPacketId
        )
            .subscribe({
                if (it.success() && !CollectionUtils.isEmpty(it.data)) {
                    if (context is Activity && context.isDestroyed) return@subscribe
                    OtherRedPacketRoomDialog.show(context, liveId, redPacketId, it.data)
                }
            }, {
                AppLogger.e(it.message)
            })
    }

    /**
     * Opens the detail dialog first and then records the detail-click event through
     * RedPacketTracker.
     */
    fun showRedPacketDetail(
        context: Context,
        redPacketId: String,
        liveId: String,
        type: String
    ) {
        RedPacketDetailDialog.show(
            context,
            redPacketId, liveId, type
        )
        RedPacketTracker.trackReceiveDetailClick(liveId, redPacketId)
    }

    /**
     * A null or non-Activity context is replaced by the tracker's current Activity. Any exception
     * while building or showing the dialog is caught and logged, so the caller gets no dialog and
     * no error. The listener captures liveId and sends it as the room id to check.
     */
    fun promptRoomPassword(context: Context?, liveId: String) {
        try {
            val context = if (context is Activity)
                context
            else
                ActivityTracker.getCurrentActivity()
            AppLogger.log("RedPacketManager.waitUserInput():")
            val dialog = IkPasswordInputDialog(context)
            dialog.setTitle("该房间已上锁")
            dialog.setPasswordLength(6)
            dialog.setTips("请输入6位数字密码")
            dialog.setActionButton("确定",
                object : IkPasswordInputDialog.PasswordClickListener {
                    override fun onClick(
                        di: DialogInterface?,
                        pwd: String?
                    ) {
                        judgeRoomPassword(di, pwd, liveId)
                    }
                })

            dialog.show()
        } catch (e: Exception) {
            AppLogger.e(e.message)
        }
    }

    private fun judgeRoomPassword(
        di: DialogInterface?,
        pwd: String?,
        roomId: String
    ) {
        // Sends the current user's id, the room id and the typed password, which may be null; the
        // last argument is always null here.
        LockRoomModel.judgeRoomPsw(UserManager.ins().userId, roomId, pwd, null)
            .subscribe(b@{ t: ModelResponseHandler<JudgeRoomPsw>? ->
                AppLogger.log("RedPacketManager.judgeRoomPswStatic():success.$t")
                // A null response or null model ends the callback without telling the user
                // anything.
                if (t == null || t.model == null) return@b
                val jsonObject = t.model
                // There are three outcomes. A failed request toasts the error and leaves the
                // dialog open. A correct password dismisses the dialog and stores the returned
                // room token. Anything else shows the error text as a hint inside the dialog, but
                // only when the interface is an IkPasswordInputDialog.
                if (null != jsonObject && !jsonObject.isSuccess) {
                    ToastUtils.show(jsonObject.error_msg)
                    return@b
                } else if (null != jsonObject && jsonObject.isCorrect) {
                    di?.dismiss()
                    ClubManagerInstance.getInstance().roomToken = jsonObject.roomToken

                    ToastUtils.show("密码校验成功,请继续操作")
                } else {
                    if (di is IkPasswordInputDialog) {
                        di.setHint(jsonObject?.error_msg, true)
                    }
                }
            }
        ) { throwable: Throwable ->
            AppLogger.log("RedPacketManager.judgeRoomPswStatic()fail." + throwable.message)
        }
    }

}
