/*
 * Bridges the app to a bound audio link service. As a ServiceConnection it turns the service
 * binder into an AudioLinkDelegate proxy, and as an AudioLinkCallback stub it receives that
 * service's events and relays them to one AudioLinkClientListener. Every AudioLinkDelegate method
 * is forwarded to the proxy the same way: with no proxy it reports onUnavailable and returns
 * (false for the two boolean queries), and a RemoteException is logged and swallowed. Set the
 * listener before binding so it hears onConnected. Disconnection clears the listener, so a later
 * binding needs setListener again.
 */
package com.quavatro.cyvozo.business.audio.club;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.club.service.AudioLinkCallback;
import com.quavatro.cyvozo.business.audio.club.service.AudioLinkDelegate;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.List;

public abstract class AudioLinkClient extends AudioLinkCallback.Stub implements ServiceConnection, AudioLinkDelegate {
    /**
     * The only receiver of service events and connection notices. While it is null those events
     * are dropped.
     */
    private AudioLinkClientListener listener;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected, and every forwarding
     * method checks it first. It is protected, so subclasses can read it directly.
     */
    protected AudioLinkDelegate delegate;

    public void setListener(AudioLinkClientListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLinkInfoChanged(AudioLinkInfo linkInfo, int updateFlags) {
        if (listener != null) {
            listener.onLinkVoice(linkInfo, updateFlags);
        }
    }

    @Override
    public void onLinkStatusChanged(int linkStatus) {
        if (listener != null) {
            listener.onAudioSid(linkStatus);
        }
    }

    @Override
    public void onLinkClosed() {
        if (listener != null) {
            listener.onSendStop();
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        AppLogger.log("ClubManager.onServiceConnected()");
        // asInterface returns the local object when the service runs in the same process, and a
        // proxy across processes.
        delegate = AudioLinkDelegate.Stub.asInterface(service);
        // This must follow the assignment above, because setCallback only reports unavailable
        // while delegate is null. Registering this stub is what makes the three callback methods
        // above receive events.
        setCallback(this);

        if (listener != null) {
            // Fires after the callback is registered, so the listener can call forwarding methods
            // right away.
            listener.onConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        AppLogger.log("ClubManager.onServiceDisconnected()");
        // Unregisters before the proxy is dropped, because setCallback needs the proxy. If the
        // service is already gone, the remote call fails and is only logged.
        setCallback(null);
        delegate = null;

        if (listener != null) {
            listener.onDisconnected();
        }
        // Dropped after onDisconnected, so no later onUnavailable reaches the old listener.
        listener = null;
    }

    /**
     * Each forwarding method calls this when it finds no delegate, so every such call produces one
     * onUnavailable, including calls made before the first connection.
     */
    protected void notifyUnavailable() {
        AppLogger.log("ClubManager.onServiceNotAvailable()");

        if (listener != null) {
            listener.onUnavailable();
        }
    }

    @Override
    public void setCallback(AudioLinkCallback callback) {
        // Every forwarding method below uses this same guard: no proxy means onUnavailable and an
        // early return.
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            // A null callback unregisters; onServiceDisconnected passes null.
            delegate.setCallback(callback);
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void startForeground() {
        AppLogger.log("ClubManager.startForeground()");
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.startForeground();
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void stopForeground() {
        AppLogger.log("ClubManager.stopForeground()");
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.stopForeground();
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void updateLinks(List<AudioLinkInfo> links, long myUid) {
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.updateLinks(links, myUid);
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void updateLinksForLive(List<AudioLinkInfo> links, LiveModel liveModel) {
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.updateLinksForLive(links, liveModel);
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void setLinkEnabled(boolean enabled) {
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.setLinkEnabled(enabled);
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void setMicEnabled(boolean enabled) {
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.setMicEnabled(enabled);
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public boolean verifyLink(String token, String channelId, int roomMode) {
        if (delegate == null) {
            notifyUnavailable();
            return false;
        }
        try {
            return delegate.verifyLink(token, channelId, roomMode);
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
        // Reached only after a RemoteException.
        return false;
    }

    @Override
    public boolean isLinked() {
        if (delegate == null) {
            notifyUnavailable();
            return false;
        }
        try {
            return delegate.isLinked();
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
        return false;
    }

    @Override
    public void setSpeaking(boolean speaking) {
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.setSpeaking(speaking);
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void setVolume(float volume) {
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.setVolume(volume);
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void setMusicGain(int gain) {
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.setMusicGain(gain);
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void setMusicTone(int tone) {
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.setMusicTone(tone);
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void setVoiceGain(int gain) {
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.setVoiceGain(gain);
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void setVoiceEnvironment(int environment) {
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.setVoiceEnvironment(environment);
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void setAudioEffectParams(String params) {
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.setAudioEffectParams(params);
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void playMusic(String path) {
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.playMusic(path);
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void resumeMusic(String path) {
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.resumeMusic(path);
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void pauseMusic() {
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.pauseMusic();
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void stopMusic() {
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.stopMusic();
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void clearLinks() {
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.clearLinks();
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void requestSeat(int index) {
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.requestSeat(index);
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void lockSeat(int index) {
        if (delegate == null) {
            notifyUnavailable();
            return;
        }
        try {
            delegate.lockSeat(index);
        } catch (RemoteException e) {
            AppLogger.log(e.getMessage());
        }
    }

    /**
     * Returns this stub's own binder, not the delegate's, and null while no delegate is bound.
     */
    @Override
    public IBinder asBinder() {
        if (delegate == null) {
            return null;
        }
        return this;
    }

    /**
     * Combines the three AudioSendController listeners, which receive the relayed service events,
     * with the connection lifecycle notices.
     */
    public interface AudioLinkClientListener extends AudioSendController.LinkVoiceListener, AudioSendController.SendStopListener, AudioSendController.AudioSidListener {
        /**
         * Called once the proxy exists and this stub is registered as its callback.
         */
        void onConnected();

        void onDisconnected();

        void onUnavailable();
    }
}
