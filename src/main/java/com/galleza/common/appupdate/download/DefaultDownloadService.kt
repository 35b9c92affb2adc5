/*
 * Implements UpdateService by forwarding GET and POST calls to the injected RequestDetector and
 * running file downloads with okdownload. download builds a DownloadTask, stores it in currentTask
 * and enqueues it with a TaskListener. That listener logs each okdownload event and passes start,
 * progress, completion and error on to the caller's DownloadCallback. Because the task is built
 * with auto callback to the UI thread, those callbacks arrive on the main thread.
 */
package com.galleza.common.appupdate.download

import com.galleza.common.appupdate.AppUpdateConfig
import com.galleza.common.appupdate.log.UpdateLogger
import com.galleza.common.appupdate.service.UpdateService
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist

/**
 * 默认使用okdownload下载管理器
 */
class DefaultDownloadService(private val detector: RequestDetector) : UpdateService {

    /**
     * Holds only the most recently built task; each download call overwrites it.
     */
    private var currentTask: DownloadTask? = null

    override fun get(url: String, params: Map<String, Any>, callBack: UpdateService.RequestCallback2) {
        detector.request(true, url, params, callBack)
    }

    override fun post(url: String, params: Map<String, Any>, callBack: UpdateService.RequestCallback2) {
        detector.request(false, url, params, callBack)
    }

    override fun download(url: String, path: String, fileName: String, callback: UpdateService.DownloadCallback) {
        // Reserves the full file length up front, so a pre-allocation failure reaches taskEnd as
        // PRE_ALLOCATE_FAILED. Five connections share the download, and progress is reported at
        // most every 50 ms.
        currentTask = DownloadTask.Builder(url, path, fileName)
                .setPassIfAlreadyCompleted(AppUpdateConfig.getDownloadOption())
                .setPreAllocateLength(true)
                .setAutoCallbackToUIThread(true)
                .setConnectionCount(5)
                .setMinIntervalMillisCallbackProcess(50)
                .build()
        currentTask?.enqueue(TaskListener(callback))
    }

    private class TaskListener(private val callback: UpdateService.DownloadCallback) : DownloadListener1() {

        override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {
            UpdateLogger.log(TAG, "[taskStart] $task")
            callback.onStart()
        }

        /**
         * COMPLETED, ERROR and PRE_ALLOCATE_FAILED reach the callback. Other end causes are only
         * logged; for FILE_BUSY and SAME_TASK_BUSY the task already running reports the result.
         */
        override fun taskEnd(task: DownloadTask, cause: EndCause, exception: Exception?, model: Listener1Assist.Listener1Model) {
            UpdateLogger.log(TAG, "[taskEnd] $task, $cause")
            // task.file is the file at path/fileName that the builder was given.
            if (cause == EndCause.COMPLETED) {
                callback.onComplete(task.file)
            } else if (cause == EndCause.ERROR || cause == EndCause.PRE_ALLOCATE_FAILED) {
                callback.onError(exception)
            }
        }

        override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
            UpdateLogger.log(TAG, "[progress] $currentOffset, $totalLength")
            // The fraction comes from float division, for example 2,500,000 of 10,000,000 gives
            // 0.25. A totalLength of 0 yields NaN or Infinity rather than an exception.
            callback.onProgress(currentOffset.toFloat() / totalLength.toFloat(), totalLength)
        }

        override fun connected(task: DownloadTask, blockIndex: Int, currentOffset: Long, totalLength: Long) {
            UpdateLogger.log(TAG, "[connected] $blockIndex, $currentOffset, $totalLength")
        }

        override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
            UpdateLogger.log(TAG, "[retry] $task, $cause")
        }

    }

    /**
     * Carries out the HTTP request itself: get passes isGet as true and post passes false, with
     * url, params and callback unchanged.
     */
    interface RequestDetector {
        fun request(isGet: Boolean, url: String, params: Map<String, Any>, callBack: UpdateService.RequestCallback2)
    }

    companion object {
        private const val TAG = "DefaultUpdateService"
    }

}
