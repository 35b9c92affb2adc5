/*
 * Tests AccoDownloader and AccoDownloadTask for a song track: how progress and error codes reach
 * an AccoPlaybackListener, when a finished song appears in AccoLocalStore, and how a cancel during
 * download stops the file read. RecordingListener stores the last values each callback received,
 * starting from sentinels that no real call would give. The first test idles the main looper
 * before checking, because listener calls are delivered on the main thread. The last test serves a
 * 256 KiB file from a local HTTP server and cancels the task from its first progress callback.
 */
package com.quavatro.cyvozo.business.room.acco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.room.acco.listener.AccoPlaybackListener;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoLocalStore;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.entity.acco.AccoTrackModel;
import com.quavatro.cyvozo.entity.acco.TrackAudioModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.InetSocketAddress;

/**
 * Each test builds its own AccoModel with a track id, so callbacks can be matched to that track.
 */
@RunWith(RobolectricTestRunner.class)
public class AccoDownloaderTest {

    /** Records what the downloader reports to its listener on the main thread. */
    private static class RecordingListener implements AccoPlaybackListener {
        /**
         * Starts at -1 so a progress call that never came is told apart from one for track 0.
         */
        int progressTrack = -1;
        int lastProgress = -1;
        int errorTrack = -1;
        /**
         * Integer.MIN_VALUE marks that no error was reported, since any real code replaces it.
         */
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

        // Arguments are finished bytes, total size and rate; after these two calls, progress must
        // read 30 both in the downloader and in the listener.
        downloader.onProgress(30, 100, 30);
        downloader.onProgress(50, 100, 20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, downloader.getProgress());
        assertEquals(7, listener.progressTrack);
        assertEquals(30, listener.lastProgress);

        // 4: the download address is empty
        downloader.onErrorCode(4);
        shadowOf(Looper.getMainLooper()).idle();
        // The error code becomes the downloader's state, 4 here.
        assertEquals(4, downloader.getState());
        assertEquals(7, listener.errorTrack);
        assertEquals(4, listener.errorCode);
        // The listener gets the same message the downloader keeps for itself.
        assertEquals(downloader.getErrorMessage(), listener.errorMessage);
        assertEquals("下载地址为空", listener.errorMessage);
    }

    @Test
    public void aFinishedSongIsInTheLocalStoreWhenItsListenerReloads() {
        // Gives ContextUtils the application before the store and the downloader are used.
        ContextUtils.init(RuntimeEnvironment.getApplication());
        AccoModel model = new AccoModel();
        model.track = new AccoTrackModel();
        model.track.id = 9;
        model.track.audio = new TrackAudioModel();
        model.track.audio.url = "http://127.0.0.1/song.m4a";
        AccoDownloader downloader = new AccoDownloader(model);
        // An array so the anonymous listener below can write the result.
        boolean[] listed = {false};
        // the search cell reloads the local music list when it hears the download is complete
        RecordingListener listener = new RecordingListener() {
            @Override
            public void onDownloadComplete(int trackId) {
                // Checks the store at the moment completion is reported, so the song must be
                // stored before the listener is called.
                listed[0] = AccoLocalStore.getInstance().getCollectedList().contains(model);
            }
        };
        downloader.setListener(listener);

        // The assertion follows with no looper idle, so completion must reach the listener during
        // this call.
        downloader.onSuccess();

        assertTrue(listed[0]);
    }

    @Test
    public void aDownloadCancelledWhileRunningStopsReadingTheFile() throws Exception {
        // 256 KiB of zeros, large enough that a cancel after the first bytes leaves the file
        // short.
        byte[] body = new byte[256 * 1024];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song.m4a", exchange -> {
            // Sends the real length, so the download knows its total size.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ContextUtils.init(RuntimeEnvironment.getApplication());
            // Root directory, block count, free and available blocks, all 10000, so the task finds
            // space to write.
            ShadowStatFs.registerStats(AccoFileUtil.getRootDir(), 10000, 10000, 10000);
            AccoModel model = new AccoModel();
            model.track = new AccoTrackModel();
            model.track.id = 8;
            model.track.audio = new TrackAudioModel();
            model.track.audio.has_full_url = true;
            model.track.audio.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/song.m4a";
            // An array so the downloader, built before the task exists, can reach the task to
            // cancel it.
            AccoDownloadTask[] task = new AccoDownloadTask[1];
            // The user cancels as soon as the first bytes arrive.
            task[0] = new AccoDownloadTask(model, new AccoDownloader(model) {
                @Override
                public void onProgress(long finish, long size, long rate) {
                    // Cancels from inside the first progress report, as a user tapping cancel at
                    // that moment would.
                    task[0].cancel(true);
                }
            });

            // Run directly on the test thread instead of being executed, so the cancel and the
            // read happen in order.
            task[0].doInBackground();

            long written = new File(AccoFileUtil.getTempFilePath(model)).length();
            // A temp file shorter than 262,144 bytes shows that reading stopped after the cancel.
            assertTrue("written " + written + " of " + body.length, written < body.length);
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }
}
