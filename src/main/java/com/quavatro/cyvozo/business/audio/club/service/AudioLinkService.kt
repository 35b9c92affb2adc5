/*
 * Runs an Android service that is both started and bound, and holds an audio link controller and
 * an audio send controller for a live room. startAndBind starts the service with the room model,
 * which onStartCommand keeps for the notification, and then binds to it. onBind creates fresh
 * controllers and onUnbind releases them. The inner binder passes client calls on to the two
 * controllers and does nothing when they are absent. It also listens to both controllers and
 * relays link, sid and send-stop events to the client callback set through setCallback.
 */
package com.quavatro.cyvozo.business.audio.club.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.os.Parcelable

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.business.audio.club.AudioLinkController
import com.quavatro.cyvozo.business.audio.club.AudioSendController
import com.quavatro.cyvozo.business.audio.club.listener.AudioLinkListener
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo
import com.quavatro.cyvozo.common.plugin.model.LiveModel
import com.quavatro.cyvozo.logger.AppLogger

class AudioLinkService : Service() {

    /**
     * Room model taken from the start intent and used only for the notification title; it is null
     * before any start command.
     */
    private var liveModel: LiveModel? = null
    private var linkManager: AudioLinkController? = null
    private var streamManager: AudioSendController? = null
    /**
     * The single binder returned by every onBind; it is also the controllers' listener, so it
     * exists from construction, before initManagers runs.
     */
    private val callback = DelegateBinder()

    override fun onCreate() {
        AppLogger.log("AudioLinkService.onCreate()")
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLogger.log("AudioLinkService.onStartCommand()")

        // Each start command replaces the stored model, so a later startForeground shows the
        // latest room; a null intent or a missing extra sets it to null.
        liveModel = intent?.getParcelableExtra("data")
        return super.onStartCommand(intent, flags, startId)
    }

    private fun showNotification(model: LiveModel?) {
        val text: String = "点击返回"

        // With a model the title is a fixed prefix followed by the room name; without one a fixed
        // service name is shown.
        val title = if (model != null) "正在:" + model.name else "K遇服务"
        val builder = Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(createContentIntent())
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setOngoing(true)
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // From Android O a notification must name a channel, so the channel is created and
        // attached before building; creating it again with the same id does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                    NOTIFICATION_AUDIO_ID,
                    "K遇推拉流服务",
                    NotificationManager.IMPORTANCE_DEFAULT)
                    .apply {
                        setShowBadge(false)
                        setSound(null, null)
                        enableVibration(false)
                        enableLights(false)
                        setDescription("K遇推拉流服务, 请勿关闭, 以防房间服务不正常")
                        lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    }
            manager.createNotificationChannel(channel)

            builder.setChannelId(NOTIFICATION_AUDIO_ID)
        }

        // Promotes the service to the foreground under a fixed id, so repeated calls replace one
        // notification instead of adding more.
        startForeground(NOTIFICATION_ID, builder.build())
    }

    private fun createContentIntent(): PendingIntent {
        val mainIntent = Intent(this, DispatcherActivity::class.java)
                .apply {
                    // NEW_TASK is needed because the launch comes from the notification rather
                    // than from an activity.
                    flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for this target and
        // updates it on each call.
        val pendingIntent = PendingIntent.getActivity(
                this, 0,
                mainIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        return pendingIntent
    }

    private fun removeNotification() {
        // Passing true removes the notification as well as leaving the foreground state.
        stopForeground(true)
    }

    override fun onDestroy() {
        AppLogger.log("AudioLinkService.onDestroy()")

        // Here the notification is removed only on O and later; the binder's stopForeground() removes it
        // on any version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            removeNotification()
        }

        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder {
        AppLogger.log("AudioLinkService.onBind()")

        // The controllers are rebuilt on each bind, so every binding client works with new
        // instances.
        initManagers()

        return callback
    }

    private fun initManagers() {
        // Releasing first means a repeated bind does not leave the earlier controllers running.
        releaseManagers()

        linkManager = AudioLinkController()
        streamManager = AudioSendController().apply {
            // The binder gets send-stop and sid events from creation on; the link listener is
            // attached only later, in setCallback.
            setSendStopListener(callback)
            setAudioSidListener(callback)
        }
    }

    private fun releaseManagers() {
        // The controllers are reset or released before the fields are nulled, so binder calls that
        // arrive afterwards meet the null checks and do nothing.
        linkManager?.run {
            reset()
        }
        linkManager = null

        streamManager?.run {
            release()
        }
        streamManager = null
    }

    override fun onUnbind(intent: Intent?): Boolean {
        AppLogger.log("AudioLinkService.onUnbind()")

        // Returning the default result (false) means a later bind goes through onBind again rather
        // than onRebind, and that rebuilds the controllers.
        releaseManagers()

        return super.onUnbind(intent)
    }

    /**
     * Implements the AIDL stub and the three controller listener interfaces, so one object carries
     * calls in from the client and events back out to it.
     */
    private inner class DelegateBinder : AudioLinkDelegate.Stub(),
            AudioLinkListener,
            AudioSendController.SendStopListener,
            AudioSendController.AudioSidListener {

        /*
        * for AudioLinkDelegate
        */
        override fun updateLinks(list: MutableList<AudioLinkInfo>?, disSlt: Long) {
            AppLogger.log("AudioLinkService.updateClubAudioLinkDisSlt()")

            // Before onBind or after onUnbind there is no controller, and the update is dropped.
            val manager = linkManager ?: return
            manager.updateDisSlt(list, disSlt)
        }

        override fun updateLinksForLive(list: MutableList<AudioLinkInfo>?, model: LiveModel?) {
            AppLogger.log("AudioLinkService.updateReceiverStream()")

            val manager = linkManager ?: return
            manager.addNewLinks(list, model)
        }

        override fun setLinkEnabled(enabled: Boolean) {
            AppLogger.log("AudioLinkService.setLinkMode()")

            val manager = linkManager ?: return
            manager.setLinkMode(enabled)
        }

        override fun setMicEnabled(enabled: Boolean) {
            AppLogger.log("AudioLinkService.switchUrl()")

            linkManager?.switchAllUrls(enabled)
        }

        override fun setVolume(volume: Float) {
            linkManager?.setAudioVolume(volume)
        }

        override fun verifyLink(url: String?, token: String?, seat: Int):
                Boolean {
            // Returns false when there is no send controller; otherwise returns the controller's
            // own result for starting to send with this url, token and seat.
            return streamManager?.startSending(url, token, seat) ?: false
        }

        override fun isLinked(): Boolean {
            // Reports the send controller's mute flag, or true when there is no controller.
            return streamManager?.isMuted ?: true
        }

        override fun setSpeaking(speaking: Boolean) {
            // Skips the write when the flag already equals the requested value; with no controller
            // isLinked() is true, so a call with true returns here.
            if (isLinked() == speaking) {
                return
            }

            streamManager?.isMuted = speaking
        }

        override fun setMusicGain(gain: Int) {
            streamManager?.setMusicGain(gain)
        }

        override fun setMusicTone(tone: Int) {
            streamManager?.setMusicTone(tone)
        }

        override fun setVoiceGain(gain: Int) {
            streamManager?.setVoiceGain(gain)
        }

        override fun setVoiceEnvironment(environment: Int) {
            streamManager?.setVoiceEnvironment(environment)
        }

        override fun setAudioEffectParams(params: String?) {
            streamManager?.setAudioEffectParams(params)
        }

        override fun playMusic(path: String?) {
            streamManager?.playMusic(path)
        }

        override fun resumeMusic(path: String?) {
            streamManager?.resumeMusic(path)
        }

        override fun pauseMusic() {
            streamManager?.pauseMusic()
        }

        override fun stopMusic() {
            streamManager?.stopMusic()
        }

        override fun lockSeat(seatIndex: Int) {
            streamManager?.lockSeat(seatIndex)
        }

        override fun requestSeat(seatIndex: Int) {
            streamManager?.requestSeat(seatIndex)
        }

        override fun clearLinks() {
            // Ends the link only while the controller reports that it is sending, so a call while
            // idle does nothing.
            if (streamManager?.isSending == true) {
                streamManager?.endLink()
            }
        }

        /**
         * Client callback set through setCallback; while it is null, controller events stop here.
         */
        private var linkCallback: AudioLinkCallback? = null

        override fun setCallback(callback: AudioLinkCallback?) {
            AppLogger.log("AudioLinkService.registerCallback()")

            linkCallback = callback
            // Attaches or detaches the listener only on the controllers that exist now;
            // controllers created by a later onBind get it only when setCallback runs again.
            if (callback != null) {
                linkManager?.setListener(this)
                streamManager?.setLinkListener(this)
            } else {
                linkManager?.setListener(null)
                streamManager?.setLinkListener(null)
            }
        }

        override fun startForeground() {
            // Uses the model stored by the last start command, or the default title when there is
            // none.
            showNotification(liveModel)
        }

        override fun stopForeground() {
            removeNotification()
        }

        /*
        * for AudioLinkListener
        */
        override fun onLinkStatusChanged(info: AudioLinkInfo?, status: Int) {
            linkCallback?.onLinkInfoChanged(info, status)
        }

        /*
        * for SendStopListener and AudioSidListener
        */
        override fun onAudioSid(sid: Int) {
            AppLogger.log("AudioLinkService.onLinkSenderSidGet()")

            // The sid goes to the link controller first, then the client is told through its
            // status callback.
            linkManager?.setSid(sid)
            linkCallback?.onLinkStatusChanged(sid)
        }

        override fun onSendStop() {
            AppLogger.log("AudioLinkService.onAudioSendKeepAlive()")

            linkCallback?.onLinkClosed()
        }
    }

    companion object {

        /**
         * Fixed id shared by every startForeground call from this service.
         */
        private const val NOTIFICATION_ID = 7377812
        private const val NOTIFICATION_AUDIO_ID = "AudioLinkService"

        /**
         * Starting before binding keeps the service running after the client unbinds, until
         * stopAndUnbind calls stopService; the intent carries the model to onStartCommand, and
         * BIND_IMPORTANT raises the service's priority.
         */
        @JvmStatic
        fun startAndBind(connection: ServiceConnection, model: LiveModel) {
            val context = ContextUtils.getAppContext()
            val intent = Intent(context, AudioLinkService::class.java)
                    .apply {
                        putExtra("data", model as Parcelable)
                    }
            context.startService(intent)
            context.bindService(intent, connection, Context.BIND_IMPORTANT)
        }

        /**
         * The system does not call onServiceDisconnected after an explicit unbind, so it is called
         * here with the service's component to tell the client the connection is gone.
         */
        @JvmStatic
        fun stopAndUnbind(connection: ServiceConnection) {
            val context = ContextUtils.getAppContext()
            val intent = Intent(context, AudioLinkService::class.java)
            context.stopService(intent)
            context.unbindService(connection)
            connection.onServiceDisconnected(intent.component)
        }
    }
}
