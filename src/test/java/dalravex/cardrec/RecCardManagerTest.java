/*
 * Starts an ID-card scan with a listener, then marks the manager paused with a cropped bitmap
 * ready. It confirms on ShowAcitivity and checks that the listener receives the image exactly
 * once.
 */
package dalravex.cardrec;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import dalravex.callback.ScanListener;

/** The scan's results reach the caller that started the scan. */
@RunWith(RobolectricTestRunner.class)
public class RecCardManagerTest {

    @Test
    public void scanConfirmedWhilePausedReachesTheCaller() {
        final List<Bitmap> captured = new ArrayList<>();
        RecCardManager manager = RecCardManager.getInstance();
        manager.setOcrText("com.quavatro.cyvozo");
        manager.startScan(new ScanListener() {
            @Override
            public void onScanStart() {
            }

            @Override
            public void onScanStatus(Status status) {
            }

            @Override
            public void onImageCaptured(Bitmap resultImage) {
                captured.add(resultImage);
            }
        }, Robolectric.buildActivity(Activity.class).setup().get(), RecCardManager.cardType.DALRAVEXCardTypeIDCARD);
        manager.setCroppedBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // The paused flag is set after startScan, so the confirm happens while the scan counts as
        // paused.
        manager.setPaused(true);

        ShowAcitivity screen = Robolectric.buildActivity(ShowAcitivity.class).setup().get();
        screen.getOk(new View(screen));

        // Exactly one call: the pause must neither drop the image nor let it be delivered a second
        // time.
        assertEquals(1, captured.size());
    }
}
