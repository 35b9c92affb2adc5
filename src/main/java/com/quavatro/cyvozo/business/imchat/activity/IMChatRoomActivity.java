/*
 * Hosts an IMChattingView for one conversation, locked to portrait, and switches voice playback
 * between loudspeaker and earpiece from the proximity sensor. onCreate gets the sensor (Android M
 * and up only) and the AudioManager, and it sends logged-out users to login before finishing. The
 * sensor listener is registered in onResume and removed in onPause, and onPause also stops both
 * voice players. Each sensor event calls switchAudioRoute, and onDestroy calls it with speaker set
 * to true. Back presses and permission grants go to the chat view first.
 */
package com.quavatro.cyvozo.business.imchat.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.imchat.view.IMChattingView;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.TouchToHearPlayer;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.skill.widget.VoicePlayer;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

@ActivityConfig(immersive = true, transparentStatusBar = true, darkStatusBarIcons = true)
public class IMChatRoomActivity extends OnePageSwipebackActivity implements SensorEventListener, InkePermission.PermissionCallbacks {

    /**
     * Set in initContent from currentView; it stays null if initContent finished early because the
     * intent had no extras.
     */
    @Nullable
    private IMChattingView chatView;


    private AudioManager audioManager = null;

    /**
     * TouchToHearPlayer position saved when playback moves to the earpiece; the scheduled resume
     * seeks to 1600 before it.
     */
    private int pausePosition;

    /**
     * True from an earpiece pause until a speaker switch clears it, so a speaker switch that comes
     * first stops the pending resume from restarting playback.
     */
    private boolean playbackPaused;

    private SensorManager sensorManager = null;
    private Sensor proximitySensor = null; // sensory type definition，distance sensory


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // force portrait mode

        // Below Android M no SensorManager is fetched, so proximity routing never happens there
        // and proximitySensor stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE); // 获取 SensorManager 负责管理传感器
        }

        if (sensorManager != null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Logged-out users are sent to login with the literal "UNDEFINE" argument, and this
        // activity is finished.
        if (UserManager.getInstance().isLoggedOut()) {
            ServiceCenter.get(LoginCallback.class).loginWithAccount(this, "UNDEFINE");
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Registered only while resumed, at normal rate; onPause undoes it.
        if (sensorManager != null) {
            /**
             * 注册传感器，注册之后才能使用
             * 1.SensorEventListener 监听器
             * 2.proximitySensor 传感器类型
             * 3.传输速率类型
             */
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL); // register listener
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 取消监听
        if (sensorManager != null) {
            // Removing this listener from all sensors stops route changes while the page is not in
            // front.
            sensorManager.unregisterListener(this);
        }

        // 停止播放
        TouchToHearPlayer.getInstance().stopAndReset();
        // Both players are stopped, so nothing keeps playing in the background on the earpiece
        // route.
        VoicePlayer.getInstance(this).stop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // When the activity is destroyed, the speakerphone route with MODE_NORMAL is restored,
        // unless a wired headset is plugged in.
        switchAudioRoute(true);
    }

    @Override
    public void onBackPressed() {
        // If the chat view consumes the back press, the activity stays open.
        if (chatView != null && chatView.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void initContent() {
        Intent intent = getIntent();
        // With no extras the page finishes at once, and chatView stays null.
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }

        Bundle bundle = intent.getExtras();
        UserModel userModel = bundle.getParcelable("user_info");
        // peer_type defaults to 0 when absent.
        int peerType = bundle.getInt("peer_type", 0);

        Bundle restData = new Bundle();
        restData.putBoolean("is_shield", getIntent().getBooleanExtra("is_shield", false));
        restData.putString("follow_from", bundle.getString("follow_from"));
        restData.putBoolean("gift_show", getIntent().getBooleanExtra("gift_show", false));
        // 聊天页面进入进入来源
        restData.putString("pv_enter", bundle.getString("pv_enter"));
        restData.putString("pv_manner", bundle.getString("pv_manner"));

        ViewParam restParam = new ViewParam();
        restParam.data = userModel;
        restParam.peerType = peerType;
        restParam.extras = restData;
        showView(IMChattingView.class, restParam);
        // The cast relies on showView having set currentView to an IMChattingView for this class.
        chatView = (IMChattingView) currentView;
        // The view's own back button takes the same first-chance check as onBackPressed, but then
        // calls finish instead of super.onBackPressed.
        chatView.setBackClickListener(view -> {
            handleBack(view);
        });
    }

    private void handleBack(View view) {
        if (chatView != null && chatView.handleBackPressed()) {
            return;
        }
        finish();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (chatView != null) {
            chatView.onPermissionsGranted(requestCode, perms);
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (perms != null && perms.size() != 0) {
            // Only the first denied permission is checked; for example, a list of camera and then
            // audio shows only the camera tip, and other permissions show no dialog.
            if (perms.get(0).equals(PermissionHelper.recordAudioPermission[0])) {
                PermissionHelper.showPermissionDialog(this, PermissionHelper.buildAudioTip(this), "", false);  // show dialog to request permission
            } else if (perms.get(0).equals(PermissionHelper.cameraPermission[0])) {
                PermissionHelper.showPermissionDialog(this, PermissionHelper.buildCameraTip(this), "", false);  // show dialog to request permission
            } else if (perms.get(0).equals(PermissionHelper.storagePermission[0])) {
                PermissionHelper.showPermissionDialog(this, PermissionHelper.buildStorageTip(), "", false);  // show dialog to request permission
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The system result is passed to InkePermission with this activity as the
        // PermissionCallbacks receiver.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent == null || sensorEvent.values == null) {
            return;
        }
        // For a proximity sensor, values[0] is the measured distance.
        float range = sensorEvent.values[0];
        // Only a reading exactly equal to the maximum range counts as far and selects the speaker;
        // any smaller value, such as 0 with a maximum of 5, selects the earpiece.
        if (range == proximitySensor.getMaximumRange()) {
            /**
             * 设置扬声器播放
             */
            switchAudioRoute(true);
        } else {
            /**
             * 设置听筒播放
             */
            switchAudioRoute(false);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


    /**
     * 根据条件选择扬声器还是听筒
     *
     * @param speaker true:speaker
     *                false:earpiece
     */
    private void switchAudioRoute(boolean speaker) {

        // Without an AudioManager no routing is possible, and the call does nothing.
        if (audioManager == null) {
            return;
        }

        // Any exception in the switch is caught by the outer handler and ends the switch silently.
        try {
            // With a wired headset plugged in, neither route is changed.
            if (audioManager.isWiredHeadsetOn())
                return;

            if (speaker) {
                playbackPaused = false;
                // The speaker is set only when it is off: it is turned on, the mode goes to
                // MODE_NORMAL and voice-call volume goes to its maximum.
                if (!audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                }
            } else {
                // The earpiece switch happens only while TouchToHearPlayer is playing; otherwise a
                // near reading leaves the route unchanged.
                if (!TouchToHearPlayer.getInstance().isPlaying())
                    return;
                playbackPaused = true;
                // The position is saved before the pause so the resume can seek back from it.
                pausePosition = TouchToHearPlayer.getInstance().getCurrentPosition();
                TouchToHearPlayer.getInstance().pause();

                // Lollipop and later use MODE_IN_COMMUNICATION plus a reflective
                // AudioSystem.setForceUse call; older versions use MODE_IN_CALL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    }

                    try {
                        Class audioSystemClass = Class.forName("Android.media.AudioSystem");
                        Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
                        setForceUse.invoke(null, 1, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                    }
                }

                // If the speakerphone is on, it is turned off and voice-call volume is set to its
                // maximum.
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                }
                // 切换听筒后在主线程从暂停位置稍前处继续播放
                AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                    @Override
                    public void call() {
                        if (playbackPaused) {
                            // For example, a saved position of 5000 seeks to 3400, while 1000
                            // gives max(0, -600), which is 0.
                            TouchToHearPlayer.getInstance().seekTo(Math.max(0, pausePosition - 1600));
                            TouchToHearPlayer.getInstance().start();
                        }
                    }
                }, 0L, TimeUnit.MILLISECONDS);

            }
        } catch (Exception e) {
        }
    }

    @Override
    protected int getBackgroundColorRes() {
        // Background color resource handed to the base activity.
        return R.color.inke_color_5;
    }

}
