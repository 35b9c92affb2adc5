package com.quavatro.cyvozo.business.room.acco;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavatro.cyvozo.business.room.acco.listener.AccoPlaybackListener;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.entity.acco.AccoTrackModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccoDownloaderTest {

    /** Records what the downloader reports to its listener on the main thread. */
    private static class RecordingListener implements AccoPlaybackListener {
        int progressTrack = -1;
        int lastProgress = -1;
        int errorTrack = -1;
        int errorCode = Integer.MIN_VALUE;
        String errorMessage;

        @Override
        public void onDownloadComplete(int trackId) {
        }

        @Override
        public void onDownloadStart(int trackId) {
        }

        @Override
        public void onDownloadError(int trackId, int code, String message, int progress) {
            errorTrack = trackId;
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void onDownloadProgress(int trackId, int progress) {
            progressTrack = trackId;
            lastProgress = progress;
        }
    }

    @Test
    public void progressOnlyMovesForwardAndErrorCodesReachTheListener() {
        AccoModel model = new AccoModel();
        model.track = new AccoTrackModel();
        model.track.id = 7;
        AccoDownloader downloader = new AccoDownloader(model);
        RecordingListener listener = new RecordingListener();
        downloader.setListener(listener);

        downloader.onProgress(30, 100, 30);
        downloader.onProgress(50, 100, 20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, downloader.getProgress());
        assertEquals(7, listener.progressTrack);
        assertEquals(30, listener.lastProgress);

        // 4: the download address is empty
        downloader.onErrorCode(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, downloader.getState());
        assertEquals(7, listener.errorTrack);
        assertEquals(4, listener.errorCode);
        assertEquals(downloader.getErrorMessage(), listener.errorMessage);
        assertEquals("下载地址为空", listener.errorMessage);
    }
}
