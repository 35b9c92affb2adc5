/*
 * Drives the skill-card voice screen: it loads the user's voice info from the server, plays it
 * through the VoicePlayer, uploads and submits a new recording, and deletes it. Player states
 * arrive through recordObserver, which is registered in init and removed in onCleared, and become
 * uiState and durationData values. A successful upload leads to applySkillVoice. Every failure
 * after the upload starts sets a persisted MMKV flag, which loadUserSkillCard reads to show the
 * pending status when the server reports no status.
 */
package com.quavatro.cyvozo.user.skill.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.base.ui.toast.ToastManager
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.business.imchat.upload.ChatUploader
import com.quavatro.cyvozo.business.user.entity.UserResultModel
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler
import com.quavatro.cyvozo.network.download.DownloadResponse
import com.quavatro.cyvozo.user.skill.SkillNetmanager
import com.quavatro.cyvozo.user.skill.ui.RecordVoiceView
import com.quavatro.cyvozo.user.skill.widget.VoicePlayer
import com.tencent.mmkv.MMKV
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import java.io.File

class RecordVoiceViewModel : ViewModel() {
    private val store = MMKV.defaultMMKV()
    val recorder: VoicePlayer? =
        VoicePlayer.getInstance(ContextUtils.getContext())

    /**
     * Holds the server's audit status. It is -1 when the server gives none or after deletion, and
     * AUDIT_STATUS_PENDING or AUDIT_STATUS_APPROVED when set locally after a submit.
     */
    val voiceStatus = MutableLiveData<Int>()
    val uiState = MutableLiveData<Int>()
    /**
     * Seconds shown on screen: the total length after state 2 or from the server, and the
     * remaining time during state 3.
     */
    val durationData = MutableLiveData<Long>()
    /**
     * Holds the remote link from the server or, after an upload, the uploaded URL; when set,
     * startRecording plays it instead of the local file.
     */
    private var voiceUrl: String? = null
    /**
     * Total length in seconds, sent by applySkillVoice; the state 3 countdown never changes it.
     */
    var duration: Long? = null

    /**
     * Copy of the last auto argument; state 2 switches uiState to UI_STATE_RECORDING only when it
     * is true.
     */
    private var recording: Boolean = false

    private val recordObserver = Observer<VoicePlayer.PlayState> { state ->
        when (state?.state) {
            2 -> {
                if (recording) {
                    uiState.value = UI_STATE_RECORDING
                }
                // Player length divided by 1000 with truncation, e.g. 5300 gives 5; it is null
                // when recorder is null.
                duration = recorder?.duration?.toLong()?.div(1000)
                durationData.value = duration
            }

            3 -> {
                val remaining = state
                // Remaining time, e.g. duration 10000 and position 3500 give 6500 / 1000 = 6.
                val durationSec = (remaining.duration - remaining.position).div(1000)
                durationData.value = durationSec.toLong()
            }

            5 -> {
                uiState.value = UI_STATE_IDLE
            }
        }
    }

    init {
        // observeForever is not tied to a lifecycle, so onCleared must remove this observer or it
        // keeps receiving states after the ViewModel is gone.
        recorder?.stateLiveData?.observeForever(recordObserver)
    }

    override fun onCleared() {
        super.onCleared()
        recorder?.stop()
        recorder?.stateLiveData?.removeObserver(recordObserver)
    }

    fun toggleRecording() {
        // A playing recorder is stopped and the UI is reset at once, without waiting for a state
        // from the player.
        if (recorder?.isPlaying() == true) {
            recorder?.stop()
            uiState.value = UI_STATE_IDLE
            return
        } else {
            startRecording(true)
        }

    }

    fun startRecording(auto: Boolean) {
        recording = auto
        if (voiceUrl.isNullOrEmpty()) {
            recorder?.playWithAutoStart(RecordVoiceView.voiceFilePath, auto)
        } else {
            recorder?.playWithAutoStart(voiceUrl!!, auto)
        }
    }

    fun loadUserSkillCard() {
        SkillNetmanager.fetchUserInfo()
            .map(UserExtractor)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ user ->
                voiceStatus.value = user?.skillCardInfo?.voiceInfo?.status ?: -1
                // voiceStatus is published before this check, so a failed fetch still sets -1.
                if (user == null) {
                    ToastManager.getInstance().showToast("获取技能卡信息失败")
                    return@subscribe
                }
                voiceUrl = user.skillCardInfo?.voiceInfo?.link
                // A server duration wins. A voice entry without one calls startRecording(false),
                // leaving the state 2 callback to take duration from the player.
                if (user.skillCardInfo?.voiceInfo?.duration != null) {
                    durationData.value = user.skillCardInfo?.voiceInfo?.duration?.toLong()
                    duration = user.skillCardInfo?.voiceInfo?.duration?.toLong()
                } else if (user.skillCardInfo?.voiceInfo != null) {
                    startRecording(false)
                }
                // A previous submission failed and the server has no status yet
                if (store.decodeBool(MMKV_VOICE_VERIFY_STATUS_APPLY_FAIL, false)) {
                    // The stored flag overrides with pending only while the server reports no
                    // status. The elvis line starts the player only when there is no server
                    // duration, and the return skips the download.
                    if (user.skillCardInfo?.voiceInfo?.status == null) {
                        voiceStatus.value = AUDIT_STATUS_PENDING
                        user.skillCardInfo?.voiceInfo?.duration ?: startRecording(false)
                        return@subscribe
                    }
                }

                // Fetch the remote voice only when no local recording exists
                if (voiceUrl.isNullOrEmpty() || hasLocalVoiceFile()) return@subscribe

                // voiceUrl is non-empty here because of the check above.
                SkillNetmanager.downloadVoice(voiceUrl!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(DownloadSuccessHandler, DownloadErrorHandler)

            }, SkillCardErrorHandler)
    }

    fun deleteSkillVoice() {
        SkillNetmanager.deleteSkillVoice()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result?.model == null) {
                    ToastManager.getInstance().showToast("删除语音失败")
                    return@subscribe
                }
                // Clearing the flag keeps a later loadUserSkillCard from showing pending for a
                // voice that no longer exists.
                if (result.model?.isSuccess() == true) {
                    voiceStatus.value = -1
                    store.encode(MMKV_VOICE_VERIFY_STATUS_APPLY_FAIL, false)
                } else ToastManager.getInstance().showToast(result.model?.error_msg)
            }, NetworkErrorHandler)
    }

    fun uploadVoice(localUrl: String?) {
        // Without a file path nothing is sent and no status changes.
        if (localUrl.isNullOrEmpty()) {
            AppLogger.log("uploadVoice localUrl is empty")
            return
        }
        SkillNetmanager.uploadVoice(localUrl)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) {
                    durationData.value = duration
                    voiceStatus.value = AUDIT_STATUS_PENDING
                    store.encode(MMKV_VOICE_VERIFY_STATUS_APPLY_FAIL, true)
                    ToastManager.getInstance().showToast("上传语音失败")
                } else {
                    // voiceUrl now holds the uploaded link, so later playback uses it instead of
                    // the local file.
                    voiceUrl = ChatUploader.getInstance().getUploadedUrl(response)
                    durationData.value = duration
                    applySkillVoice(voiceUrl)
                }
            }, {
                ToastManager.getInstance().showToast("网络较差，请稍后再试")
                voiceStatus.value = AUDIT_STATUS_PENDING
                store.encode(MMKV_VOICE_VERIFY_STATUS_APPLY_FAIL, true)
            })
    }

    private fun applySkillVoice(link: String?) {
        if (link.isNullOrEmpty()) {
            AppLogger.log("applySkillVoice link is empty")
            voiceStatus.value = AUDIT_STATUS_PENDING
            store.encode(MMKV_VOICE_VERIFY_STATUS_APPLY_FAIL, true)
            return
        }
        // duration is sent as whole seconds in an Int, or null if no duration is known yet.
        SkillNetmanager.applySkillVoice(link, duration?.toInt())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result?.model == null) {
                    ToastManager.getInstance().showToast("提交语音失败")
                    voiceStatus.value = AUDIT_STATUS_PENDING
                    store.encode(MMKV_VOICE_VERIFY_STATUS_APPLY_FAIL, true)
                } else {
                    // Only an explicit success clears the fail flag. A null model, an error result
                    // or a thrown error all set it and show pending.
                    if (result.model?.isSuccess() == true) {
                        voiceStatus.value = AUDIT_STATUS_APPROVED
                        store.encode(MMKV_VOICE_VERIFY_STATUS_APPLY_FAIL, false)
                        AppLogger.log("deleteSkillVoice:${result.model?.isSuccess()}")
                    } else {
                        ToastManager.getInstance().showToast(result.model?.error_msg)
                        voiceStatus.value = AUDIT_STATUS_PENDING
                        store.encode(MMKV_VOICE_VERIFY_STATUS_APPLY_FAIL, true)
                    }
                }
            }, {
                ToastManager.getInstance().showToast("网络较差，请稍后再试")
                voiceStatus.value = AUDIT_STATUS_PENDING
                store.encode(MMKV_VOICE_VERIFY_STATUS_APPLY_FAIL, true)
            })
    }

    /**
     * Checks existence only, so an empty or partial file still counts and suppresses the download.
     */
    private fun hasLocalVoiceFile(): Boolean {
        val voiceFile = File(RecordVoiceView.voiceFilePath)
        return voiceFile.exists()
    }

    companion object {
        /**
         * Read and written through store; true means the last upload or submit failed.
         */
        const val MMKV_VOICE_VERIFY_STATUS_APPLY_FAIL = "mmkv_voice_verify_status_apply_fail"
        const val UI_STATE_IDLE = 7
        const val UI_STATE_RECORDING = 6
        private const val AUDIT_STATUS_APPROVED = 1
        private const val AUDIT_STATUS_PENDING = 0

        /**
         * Both network error handlers only show the same toast and leave every LiveData unchanged.
         */
        private object SkillCardErrorHandler : Action1<Throwable?> {
            override fun call(error: Throwable?) {
                ToastManager.getInstance().showToast("网络较差，请稍后再试")
            }
        }

        private object NetworkErrorHandler : Action1<Throwable?> {
            override fun call(error: Throwable?) {
                ToastManager.getInstance().showToast("网络较差，请稍后再试")
            }
        }

        /**
         * Returns null for a null response or model, which the subscriber in loadUserSkillCard
         * treats as a failed fetch.
         */
        private object UserExtractor : Func1<ModelResponseHandler<UserResultModel>?, UserModel?> {
            override fun call(response: ModelResponseHandler<UserResultModel>?): UserModel? {
                val result = response
                return result?.model?.user
            }
        }

        private object DownloadSuccessHandler : Action1<DownloadResponse?> {
            override fun call(response: DownloadResponse?) {
                // A null response also counts as a failure here; the result is logged in both
                // cases.
                if (response?.isSuccessful() != true) ToastManager.getInstance()
                    .showToast("语音下载失败")
                AppLogger.log("recordVoiceModel?.downloadAudioFile：" + response?.isSuccessful())
            }
        }

        private object DownloadErrorHandler : Action1<Throwable?> {
            override fun call(error: Throwable?) {
                // Errors are only logged, with no toast.
                AppLogger.log("recordVoiceModel?.downloadAudioFile：" + error?.message)
            }
        }
    }
}
