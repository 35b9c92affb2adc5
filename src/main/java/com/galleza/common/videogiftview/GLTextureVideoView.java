/*
 * Plays a video path into this TextureView through a MediaPlayer that is built only once a start
 * has been requested, a path is set and a surface exists. startVideo and onSurfaceTextureAvailable
 * both call openPlayer, so whichever of them comes last creates the player, binds the surface and
 * prepares it asynchronously, and onPrepared then starts it. Completion, errors, stopVideo,
 * surface destruction and detaching all end in releasePlayer. The player, prepared, startRequested
 * and surface fields are state that these callbacks share.
 */
package com.galleza.common.videogiftview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video file (a 3D gift) into this TextureView with a MediaPlayer. The video starts once
 * both a path has been given with startVideo and the view's surface is ready; stopVideo ends it
 * and releases the player. Completion and errors go to the listeners set on the view.
 */
public class GLTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "GLTextureVideoView";

    private MediaPlayer player;
    private Surface surface;
    private String videoPath;
    private boolean startRequested;
    private boolean prepared;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;

    public GLTextureVideoView(Context context) {
        this(context, null);
    }

    public GLTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Non-opaque, so the views behind show through wherever the video frame is transparent.
        setOpaque(false);
        // The view listens to its own surface texture, so openPlayer can run as soon as a surface
        // exists.
        setSurfaceTextureListener(this);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Only stores the path. It takes effect at the next openPlayer and does not change a player
     * that is already running.
     */
    public void setVideoPath(String path) {
        videoPath = path;
    }

    public void startVideo() {
        // The flag is set before openPlayer. If the surface is not ready yet, openPlayer returns
        // and onSurfaceTextureAvailable starts the video later.
        startRequested = true;
        openPlayer();
    }

    public boolean isVideoPlaying() {
        // True from startVideo on, including while the player is still preparing. It becomes false
        // after stopVideo, completion or an error.
        return player != null && startRequested;
    }

    /**
     * Goes on with a prepared video that is not playing (the system paused it); does nothing
     * otherwise.
     */
    public void resumeVideo() {
        // The prepared check keeps start() from being called on a player that is still preparing.
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void stopVideo() {
        startRequested = false;
        releasePlayer();
    }

    private void openPlayer() {
        // All three conditions must hold, so the second of startVideo and surface creation is the
        // call that opens the player.
        if (!startRequested || videoPath == null || surface == null) {
            return;
        }
        // Any earlier player is released first, so two players never share the surface.
        releasePlayer();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        // The player is stored before prepareAsync so that onPrepared can compare against it.
        player = mediaPlayer;
        mediaPlayer.setSurface(surface);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A prepared callback from a player that has since been released or replaced no
                // longer equals player, so it is ignored.
                if (mp == player && startRequested) {
                    prepared = true;
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Cleared before the listener runs, so isVideoPlaying reports false inside the
                // listener.
                startRequested = false;
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
                releasePlayer();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                startRequested = false;
                // With no listener, handled is false. The listener's answer is returned to the
                // MediaPlayer as the result of onError.
                boolean handled = errorListener != null && errorListener.onError(mp, what, extra);
                releasePlayer();
                return handled;
            }
        });
        try {
            mediaPlayer.setDataSource(videoPath);
            // Returns at once; playback begins in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            // Failures that occur while setting up are reported to the same errorListener as
            // asynchronous errors, with MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO. The player passed
            // to it has already been released.
            Log.w(TAG, "cannot play " + videoPath + ": " + e);
            startRequested = false;
            releasePlayer();
            if (errorListener != null) {
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    private void releasePlayer() {
        MediaPlayer mediaPlayer = player;
        // The fields are cleared before the old player is stopped, so any later callback from it
        // fails the mp == player check.
        player = null;
        prepared = false;
        if (mediaPlayer != null) {
            try {
                // stop() throws IllegalStateException in states where stopping is not allowed.
                // Catching it lets release() still run.
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            mediaPlayer.release();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Wraps the new texture in a Surface. openPlayer then starts playback if startVideo was
        // already called.
        surface = new Surface(texture);
        openPlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is released before the surface, so it never renders into a released surface.
        // Returning true lets TextureView release the SurfaceTexture itself.
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // stopVideo also clears startRequested, so reattaching the view does not restart the video
        // until startVideo is called again.
        stopVideo();
        super.onDetachedFromWindow();
    }
}
