/*
 * Plays video gift animations through a GL texture video view, only when the event targets the
 * creator currently shown. Calls arriving while a video plays, or with a null event, are ignored.
 * A start_play event without a file path, or one whose extraId differs from the current creator
 * id, stops playback instead of starting it.
 */
package com.cyvozo.gift.spine.video;

import android.content.Context;
import android.util.AttributeSet;

import com.galleza.common.videogiftview.GLTextureVideoView;
import com.cyvozo.gift.spine.SpineGiftEvent;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.creator.CurrentCreatorProvider;

public class VideoGiftView extends GLTextureVideoView {
    public VideoGiftView(Context context) {
        super(context);
    }

    public VideoGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playVideo(SpineGiftEvent event) {
        AppLogger.info("VideoGiftView playVideo: Play video gift animation");
        if (isVideoPlaying() || event == null) {
            AppLogger.info("event is null or video is playing");
            return;
        }

        if (event.what.equals("start_play") && event.filePath == null) {
            AppLogger.info("VideoGiftView playVideo : String what = event.what endVideoPlay");
            stopVideo();
        } else {
            int currentCreatorId = ServiceCenter.get(CurrentCreatorProvider.class).getCurrentCreatorId();
            // The check uses extraId, while the log line prints receiverId next to the creator id.
            if (event.extraId != currentCreatorId) {
                AppLogger.info("VideoGiftView playVideo receiverId:%s  creatorId:%s", event.receiverId, currentCreatorId);
                stopVideo();
            } else {
                setVideoPath(event.filePath);
                startVideo();
            }
        }
    }

    /**
     * Pausing and releasing both just stop the video. Nothing is kept for resuming.
     */
    public void pauseVideo() {
        stopVideo();
    }

    public void releaseVideo() {
        stopVideo();
    }
}
