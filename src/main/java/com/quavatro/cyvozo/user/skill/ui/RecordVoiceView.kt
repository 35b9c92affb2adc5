/*
 * Lets the user record a short voice clip, upload it, play it back and see its review status, all
 * inside one view. Recording uses the recorder field: startRecording checks the mic and the
 * permission, mutes club audio and starts the AudioRecorder with the progress bar. stopRecording
 * then discards clips under 3 or uploads after 500 ms. Playback, deletion and upload go through
 * the activity-scoped RecordVoiceViewModel, whose voiceStatus, uiState and durationData drive the
 * three status and text methods. setRecordStatusText and setVoiceVerifyStatusText each reset a
 * shared set of child visibilities first, so whichever runs last decides the layout.
 */
package com.quavatro.cyvozo.user.skill.ui

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.galleza.common.ui.dialog.IkAlertDialog
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.toast.ToastManager
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.base.utils.permission.InkePermission
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.imchat.util.EmptyChecks
import com.quavatro.cyvozo.common.storage.StorageDirs
import com.quavatro.cyvozo.common.util.AudioRecorder
import com.quavatro.cyvozo.common.util.EncodeUtils
import com.quavatro.cyvozo.common.widget.InkeLoadingView
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSkillRecordEditClick
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.tracker.Trackers
import com.quavatro.cyvozo.user.skill.viewmodel.RecordVoiceViewModel

class RecordVoiceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CyvoZoBaseView(context, attrs), View.OnClickListener {

    companion object {
        /**
         * These paths are computed on each read, so they follow the uid of the current user.
         */
        val voiceDir: String get() = StorageDirs.getAudioDir() + UserManager.ins().uid
        /**
         * The file name is the encoded uid with a .voc suffix inside voiceDir; startRecording
         * records to this path and the tvReapply click uploads it again.
         */
        val voiceFilePath: String get() = "$voiceDir/${EncodeUtils.encode(UserManager.ins().uid.toString())}.voc"
    }


    /**
     * Null until observeViewModel assigns it, so every use goes through ?. calls. Its own recorder
     * handles playback, separately from the recorder field below.
     */
    private var viewModel: RecordVoiceViewModel? = null
    /**
     * Used only for recording. A new instance replaces it on each start, and it is kept after stop
     * so the delayed upload and onDetachedFromWindow can still read it.
     */
    private var recorder: AudioRecorder? = null
    /**
     * Null before any attempt, true after a permission request, false once recording has started;
     * while true, stopRecording ends the club recording state but does nothing else.
     */
    private var permissionRequested: Boolean? = null

    init {
        setContentView (R.layout.view_record_voice)
        // Must run before loadUserSkillCard below, because it is what assigns viewModel; otherwise
        // that call would be skipped by the ?. operator.
        observeViewModel()
        findViewById<ImageView>(R.id.ivVoiceDelete).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clVoiceExist).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivVoicePlay).setOnClickListener(this)
        findViewById<TextView>(R.id.tvReapply).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnRecordVoice).setOnClickListener(this)
        findViewById<CircleProgressBar>(R.id.pbRecording).setOnClickListener(this)
        viewModel?.loadUserSkillCard()
        // Both the bar finishing and a tap on the bar lead to stopRecording.
        findViewById<CircleProgressBar>(R.id.pbRecording).setOnFinishListener {
            stopRecording()
        }
    }


    @SuppressLint("FragmentLiveDataObserve")
    private fun observeViewModel() {
        //音频审核状态
        viewModel = ViewModelProviders.of(context as FragmentActivity).get(RecordVoiceViewModel::class.java)
        // The observers are bound to the activity lifecycle, not to this view, so they stay
        // registered until the activity is destroyed.
        viewModel?.voiceStatus?.observe(context as FragmentActivity, Observer {
            setVoiceVerifyStatusText(it)
        })
        //控制播放状态
        viewModel?.uiState?.observe(context as FragmentActivity, Observer {
            updatePlayState(it)
        })
        //播放时长
        viewModel?.durationData?.observe(context as FragmentActivity, Observer {
            setPlayTimeText(it)
        })
    }

    private fun setPlayTimeText(it: Long?) {
        // A null or negative value leaves the previous text in place, while 0 is shown.
        if (it == null || it < 0) return
        findViewById<TextView>(R.id.tvVoicePlayTime).text =
                    ContextUtils.getString(R.string.record_voice_time_current, it)
    }

    private fun updatePlayState(it: Int?) {

        when (it) {
            6->{
                //播放中
                findViewById<ImageView>(R.id.ivVoiceDelete).visibility = View.GONE
                findViewById<ImageView>(R.id.ivVoicePlay).setImageResource(R.drawable.voice_status_play)
                // A zero duration makes the animator jump straight to 47 dp, converted to pixels
                // for the device density, instead of sliding.
                val playTimeAnim = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tvVoicePlayTime), "translationX", 0F, DensityUtil.dp2px(ContextUtils.getAppContext(), 47).toFloat())
                playTimeAnim.duration = 0
                playTimeAnim.start()
            }
            7->{
                //停止播放
                findViewById<ImageView>(R.id.ivVoiceDelete).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivVoicePlay).setImageResource(R.drawable.voice_status_pause)
                val playTimeAnim = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tvVoicePlayTime), "translationX", DensityUtil.dp2px(ContextUtils.getAppContext(), 47).toFloat(), 0F)
                playTimeAnim.duration = 0
                playTimeAnim.start()
            }
        }
        // Runs for every state, including values other than 6 and 7, and shows 0 when viewModel is
        // null.
        setPlayTimeText(viewModel?.duration?:0L)
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.ivVoiceDelete -> {
                viewModel?.recorder?.let {
                    if (it.isPlaying()) {
                        stopPlayback()
                    }
                }
                //删除音频
                IkAlertDialog.Builder(context)
                        .setMessage(ContextUtils.getString(R.string.voice_confirm_delete))
                        .setNegativeButton(ContextUtils.getString(R.string.global_cancel), null)
                        .setPositiveButton(ContextUtils.getString(R.string.confirm_2), DialogInterface.OnClickListener { dialog, _ ->
                            viewModel?.deleteSkillVoice()
                            dialog.dismiss()
                        }).create().show()
            }

            R.id.ivVoicePlay, R.id.clVoiceExist -> {
                //如果在麦位上，先提示不能播放，直接返回
                if (ClubManagerInstance.getInstance().isMicOccupied) {
                    ToastManager.getInstance().showToast("麦上暂不支持播放语音")
                    return
                }
                // Playback itself is started or stopped by the view model, and its uiState reports
                // back through updatePlayState.
                viewModel?.toggleRecording()
            }

            R.id.tvReapply -> {
                //重新编辑
                stopPlayback()
                // Uploads the file already at the current user's path again, without recording a
                // new one.
                viewModel?.uploadVoice(voiceFilePath)
            }
            R.id.btnRecordVoice ->{//录音编辑
                startRecording()
            }
            R.id.pbRecording ->{//录音停止编辑
                stopRecording()
            }
        }
    }

    private fun startRecording() {
        //如果在麦位上，先提示不能录制，直接返回
        if (ClubManagerInstance.getInstance().isMicOccupied) {
            ToastManager.getInstance().showToast("麦上暂不支持录音")
            return
        }
        //检测声音权限
        val permission = PermissionHelper.recordAudioPermission
        // Recording starts only in the else branch. After a request, the user must tap again once
        // the permission is granted.
        if (!InkePermission.hasPermissions (*permission)) {
            val deniedPermissions = PermissionHelper.filterDeniedPermissions(context, permission)

            // If nothing is reported as denied, neither branch runs, so nothing starts and
            // permissionRequested keeps its old value.
            if (!EmptyChecks.isEmptyArray(deniedPermissions)){
                InkePermission.requestPermissions(context, ContextUtils.getString(R.string.apply_for_permission),101,*deniedPermissions)
                permissionRequested = true
                return
            }
        } else {
            //静音并准备录制
            ClubManagerInstance.getInstance().setVolume(0f)
            ClubManagerInstance.getInstance().prepareRecording()
            //已有权限，开始录制
            recorder = AudioRecorder(voiceFilePath)
            recorder?.let {
                it.start()
            }
            //动画
            findViewById<CircleProgressBar>(R.id.pbRecording).startProgressAnimation()
            //进度条、开始
            showRecordingProgress(true)
            // Status 4 hides the record button again after the common reset.
            setRecordStatusText(4)
            permissionRequested = false
        }
    }

    private fun stopRecording() {
        ClubManagerInstance.getInstance().recordingState = ClubManagerInstance.getInstance().recordingState
        // This runs before the guards, so the club recording state is ended even when no recording
        // was started.
        ClubManagerInstance.getInstance().endRecordingState()
        if (permissionRequested==true) return
        val audioRecorder = recorder?:return
        // Returns early if the recorder reports itself released, so a stop on an already-released
        // recorder does nothing more.
        if (audioRecorder.isReleased()) return
        val trackSkillRecordEditClick = TrackSkillRecordEditClick()
        //停止录制
        showRecordingProgress(false)
        audioRecorder.stop()
        //录制的时长<3s 提示
        if ((audioRecorder.getDuration())<3){
            setRecordStatusText(5)
            // The deleted file is the same voiceFilePath that the reapply click uploads.
            audioRecorder.deleteFile()
            trackSkillRecordEditClick.success = "no"
            Trackers.getInstance().sendTrackData(trackSkillRecordEditClick)
            return
        }
        //录制的时长>=3s，延迟500ms后上传
        postDelayed({
            // The recorder field is read when the callback runs, not when the callback is posted.
            viewModel?.duration = recorder?.getDuration()
            viewModel?.uploadVoice(recorder?.filePath)
        },500)
        // Tracked as a success right away, before the upload has run or finished.
        trackSkillRecordEditClick.success = "yes"
        Trackers.getInstance().sendTrackData(trackSkillRecordEditClick)
    }

    //显示或者隐藏录制进度
    private fun showRecordingProgress(show: Boolean) {
        if (show) {
            findViewById<CircleProgressBar>(R.id.pbRecording).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.btnRecordVoice).visibility = View.GONE
        } else {
            // The record button is not restored here. It stays hidden until setRecordStatusText
            // shows it again.
            findViewById<CircleProgressBar>(R.id.pbRecording).visibility = View.GONE
            findViewById<InkeLoadingView>(R.id.loading).visibility = View.VISIBLE
        }
    }


    /**
     * First resets the shared views so that the record button and tip are visible and the
     * existing-voice views and loading are hidden; any value other than 3, 4 or 5 stops after this
     * reset.
     */
    private fun setRecordStatusText(recordStatusError: Int) {
        findViewById<ImageButton>(R.id.btnRecordVoice).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvRecordStatusTip).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvVoiceVerifyStatus).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.clVoiceExist).visibility = View.GONE
        findViewById<View>(R.id.voiceExistShadow).visibility = View.GONE
        findViewById<TextView>(R.id.tvRecordTip).visibility = View.GONE
        findViewById<InkeLoadingView>(R.id.loading).visibility = View.GONE

        when (recordStatusError) {
            //初始化
            3 -> {
                // 0xff999999 does not fit in an Int, so Kotlin types it as a Long, and toInt keeps
                // the low 32 bits as the ARGB colour.
                findViewById<TextView>(R.id.tvRecordStatusTip).setTextColor(0xff999999.toInt())
                findViewById<TextView>(R.id.tvRecordStatusTip).text = ContextUtils.getString(R.string.record_voice_time_init)
                findViewById<TextView>(R.id.tvRecordTextStatus).text = ContextUtils.getString(R.string.record_voice_status_init)
                findViewById<TextView>(R.id.tvRecordTextStatus).setTextColor(0xff000000.toInt())
                findViewById<TextView>(R.id.tvRecordTip).visibility = View.VISIBLE
            }
            //进行中
            4 -> {
                findViewById<TextView>(R.id.tvRecordStatusTip).setTextColor(0xff999999.toInt())
                findViewById<TextView>(R.id.tvRecordStatusTip).text =
                        ContextUtils.getString(R.string.record_voice_status_doing)
                findViewById<TextView>(R.id.tvRecordTextStatus).text =
                        ContextUtils.getString(R.string.record_voice_status_init)
                findViewById<TextView>(R.id.tvRecordTextStatus).setTextColor(0xff000000.toInt())
                findViewById<ImageButton>(R.id.btnRecordVoice).visibility = View.GONE
            }
            //错误提示 等待重录
            5 -> {
                // The record button stays visible from the reset, so the user can record again.
                findViewById<TextView>(R.id.tvRecordStatusTip).setTextColor(0xffFF5454.toInt())
                findViewById<TextView>(R.id.tvRecordStatusTip).text = ContextUtils.getString(R.string.record_voice_time_error)
                findViewById<TextView>(R.id.tvRecordTextStatus).text = ContextUtils.getString(R.string.record_voice_status_error)
                findViewById<TextView>(R.id.tvRecordTextStatus).setTextColor(0xff000000.toInt())
            }
        }
    }



    /**
     * First resets the view to the existing-voice layout, with no record button and no loading. A
     * null or unknown status stops after this reset and keeps the earlier texts.
     */
    private fun setVoiceVerifyStatusText(voiceStatus: Int?) {
        findViewById<ImageButton>(R.id.btnRecordVoice).visibility = View.GONE
        findViewById<TextView>(R.id.tvRecordStatusTip).visibility = View.GONE
        findViewById<TextView>(R.id.tvVoiceVerifyStatus).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.clVoiceExist).visibility = View.VISIBLE
        findViewById<View>(R.id.voiceExistShadow).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvReapply).visibility = View.GONE
        findViewById<TextView>(R.id.tvRecordTip).visibility = View.GONE
        findViewById<InkeLoadingView>(R.id.loading).visibility = View.GONE
        findViewById<ImageView>(R.id.ivVoiceVerifySuccessTip).visibility = View.GONE

        when (voiceStatus) {
            //显示初始录制状态
            -1 -> {
                // setRecordStatusText runs its own reset, which undoes the one above and shows the
                // record layout instead.
                setRecordStatusText(3)
            }
            //审核中
            1 -> {
                findViewById<TextView>(R.id.tvRecordTextStatus).text =
                        ContextUtils.getString(R.string.record_voice_status_complete)
                findViewById<TextView>(R.id.tvRecordTextStatus).setTextColor(0xff000000.toInt())
                findViewById<TextView>(R.id.tvVoiceVerifyStatus).setTextColor(0xff999999.toInt())
                findViewById<TextView>(R.id.tvVoiceVerifyStatus).text = ContextUtils.getString(R.string.voice_verify_status_doing)
            }
            //申请成功
            2 -> {
                findViewById<TextView>(R.id.tvRecordTextStatus).text =
                        ContextUtils.getString(R.string.voice_verify_status_success)
                findViewById<TextView>(R.id.tvRecordTextStatus).setTextColor(0xff000000.toInt())
                findViewById<TextView>(R.id.tvVoiceVerifyStatus).text =
                        ContextUtils.getString(R.string.voice_verify_status_success_tip)
                findViewById<TextView>(R.id.tvVoiceVerifyStatus).setTextColor(0xffFF6793.toInt())
                findViewById<ImageView>(R.id.ivVoiceVerifySuccessTip).visibility =
                        View.VISIBLE
            }
            //审核失败
            0 -> {
                findViewById<TextView>(R.id.tvRecordTextStatus).text =
                        ContextUtils.getString(R.string.voice_verify_status_apply_fail)
                findViewById<TextView>(R.id.tvRecordTextStatus).setTextColor(0xffFF404B.toInt())
                // Only a failed review shows the reapply text.
                findViewById<TextView>(R.id.tvReapply).visibility =
                        View.VISIBLE
            }
        }

    }

    override fun onActivityResume() {
        super.onActivityResume()
        // Resets the play controls to the stopped state on every resume, whatever the view model
        // reports.
        updatePlayState(7)
    }

    override fun onActivityPause() {
        super.onActivityPause()
        stopPlayback()
    }

    private fun stopPlayback() {
        // Stops only when the view model's recorder is actually playing, so calling this when idle
        // changes nothing.
        if (viewModel?.recorder?.isPlaying() == true) {
            viewModel?.recorder?.stop()
            updatePlayState(7)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopPlayback()
        // The club recording state is ended only for a recorder that is not yet released, but stop
        // is still called on any recorder.
        if (recorder?.isReleased() == false) {
            ClubManagerInstance.getInstance().endRecordingState()
        }
        recorder?.stop()
    }
}
