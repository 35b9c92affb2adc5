/*
 * Records mono AAC audio from the microphone into one file path. The MediaRecorder is built at
 * construction and rebuilt by start after a stop has cleared it. start prepares and begins
 * recording. stop releases the recorder at once after a failed start, or otherwise stops and
 * releases it after 300 ms on a Handler for the calling thread's looper. getDuration gives the
 * whole seconds between the last start and stop calls.
 */
package com.quavatro.cyvozo.common.util

import android.media.MediaRecorder
import android.os.Environment
import android.os.Handler
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.ContextUtils
import java.io.File

/**
 * 音频录音工具类
 */
class AudioRecorder(val filePath: String) {
    private var recorder: MediaRecorder? = null
    /**
     * Set when prepare or start throws; stop then releases the recorder without stopping it.
     */
    private var failed = false
    // 录音开始时间
    private var startTime = 0L
    // 录音结束时间
    private var stopTime = 0L

    init {
        initRecorder()
    }

    private fun initRecorder() {

        val state = Environment.getExternalStorageState()
        // Without mounted storage no recorder is built, so recorder stays null, start and stop
        // touch nothing, and isReleased returns true.
        if (state != Environment.MEDIA_MOUNTED) {
            ToastUtils.show(ContextUtils.getResources().getString(R.string.acco_download_sdcard_unavailable))
            return
        }

        val file = File(filePath)
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        // Any earlier recording at this path is removed before the new output is set.
        if (file.exists()) {
            file.delete()
        }


        recorder = MediaRecorder()
        recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder!!.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT)
        recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder!!.setAudioSamplingRate(44100)
        recorder!!.setAudioEncodingBitRate(64000)
        recorder!!.setAudioChannels(1)
        recorder!!.setOutputFile(filePath)
    }

    fun start() {

        if (recorder == null) {
            initRecorder()
        }

        startTime = System.currentTimeMillis()
        try {
            recorder?.prepare()
            recorder?.start()
        } catch (e: Exception) {
            failed = true
            e.printStackTrace()
        }
    }

    fun stop() {
        stopTime = System.currentTimeMillis()
        if (failed) {
            recorder?.reset()
            recorder?.release()
            recorder = null
            failed = false
        }
        // The failed branch above clears recorder, so this part runs only while a recorder is
        // still set. An exception from stop is printed, and the recorder is still reset and
        // released.
        if (!failed && recorder != null) {

            Handler().postDelayed(Runnable {
                try {

                    try {
                        recorder?.stop()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    recorder?.reset()
                    recorder?.release()
                    recorder = null

                } catch (e: Exception) {
                }
            }, 300)



        }
    }

    fun isReleased(): Boolean {
        return recorder == null
    }

    fun getDuration(): Long {
        val millisDiff = stopTime - startTime
        // Integer division truncates, so 2999 ms gives 1 second, wait, gives 2 seconds, and 999 ms
        // gives 0.
        return millisDiff / 1000
    }

    fun deleteFile() {


        // Deletion waits 500 ms, which is longer than stop's 300 ms release delay, so when both
        // are posted together the release runs first.
        Handler().postDelayed(Runnable {

            val file = File(filePath)
            if(file.exists()){
                file.delete()
            }

        }, 500)

    }

}
