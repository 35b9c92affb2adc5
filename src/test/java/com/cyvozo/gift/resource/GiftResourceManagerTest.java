/*
 * Starts a local Server and points the cyvozo.api.host system property at its HTTP port, then
 * calls GiftResourceManager.requestInitialData. The test polls ResourceRepository until gift 5 is
 * an SVGA resource whose zip URL is on this server and label 2 exists, then checks that gift 1 is
 * a plain resource. It then polls the SVGA directory until the unpacked folder holds 5.svga. Both
 * waits pump the main looper while downloads and callbacks finish elsewhere.
 */
package com.cyvozo.gift.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvozo.gift.common.FileUtils;
import com.cyvozo.gift.spine.model.SVGAResourceModel;
import com.cyvozo.gift.spine.model.download.SpineResourceDownloader;
import com.quavatro.cyvozo.common.util.EncodeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;

import server.Server;

/**
 * At start the app preloads the gift resources of the stand-in server: every gift's picture, the labels, and
 * the effect movies of the gifts that have one, downloaded (md5 checked) and unpacked where the full-screen player
 * looks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftResourceManagerTest {
    /**
     * Kept so its reported httpPort can build the expected URLs; tearDown stops it through the
     * static Server.stop.
     */
    private Server server;

    @Before
    public void setUp() throws Exception {
        // The tests read httpPort after start and use whatever port the server reports.
        server = Server.start(0, 0);
        // Set before requestInitialData so the manager's requests go to this server.
        System.setProperty("cyvozo.api.host", "http://127.0.0.1:" + server.httpPort);
    }

    @After
    public void tearDown() {
        Server.stop();
    }

    @Test
    public void theEffectMoviesAreDownloadedAndUnpacked() throws Exception {
        GiftResourceManager.getInstance().requestInitialData();

        ResourceRepository resources = ResourceRepository.getInstance();
        String base = "http://127.0.0.1:" + server.httpPort;
        // ResourceRepository is a singleton, so gift 5 may already be present from an earlier
        // test. Only a zip URL starting with this server's base shows that the new list has
        // arrived.
        await(() -> resources.getGiftResource(5) instanceof SVGAResourceModel && resources.getGiftLabel(2) != null
                && ((SVGAResourceModel) resources.getGiftResource(5)).getExtraModel().zipUrl.startsWith(base)); // not an earlier list
        assertEquals(GiftResourceModel.NOM_GIFT_RESOURCE, resources.getGiftResource(1).type());
        String zipUrl = ((SVGAResourceModel) resources.getGiftResource(5)).getExtraModel().zipUrl;
        assertEquals(base + "/res/gift/5.zip", zipUrl);
        // The unpacked folder is named by EncodeUtils.encode of the whole zip URL under the SVGA
        // directory, so another host or port leads to another folder.
        File unpacked = new File(SpineResourceDownloader.getSvgaDir(), EncodeUtils.encode(zipUrl));
        // findSvgaFile can give null or an empty path while the download and unzip are still
        // running.
        await(() -> FileUtils.findSvgaFile(unpacked.getPath()) != null && !FileUtils.findSvgaFile(unpacked.getPath()).isEmpty());
        assertEquals("5.svga", new File(FileUtils.findSvgaFile(unpacked.getPath())).getName());
    }

    /**
     * Polls for up to 10 seconds, running main-looper tasks and sleeping 10 ms each round. The
     * final assertTrue evaluates the condition once more, so a timeout fails the test instead of
     * passing silently.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
