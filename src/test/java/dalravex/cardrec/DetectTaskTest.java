/*
 * Runs DetectTask directly on a blank 40 by 30 bitmap and checks that, with no card found, the
 * manager's corners become the whole image instead of keeping the earlier scan's values.
 */
package dalravex.cardrec;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The still-image detection of the ID-card scan. */
@RunWith(RobolectricTestRunner.class)
public class DetectTaskTest {

    @Test
    public void anImageWithNoCardLeavesTheWholeImageAsTheCorners() {
        RecCardManager manager = RecCardManager.getInstance();
        manager.setVertexData(new double[]{1, 2, 3, 4, 5, 6, 7, 8}); // the previous scan's corners
        DetectTask task = new DetectTask();
        task.bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888); // the engine finds no card in it
        task.activity = Robolectric.buildActivity(Activity.class).setup().get();
        task.callback = new RecCardManager.ScanCallback() {
            @Override
            public void onDetectionDone() {
            }

            @Override
            public void onResultReady(Bitmap result) {
            }
        };

        task.run();

        // Corners are x,y pairs for top-left (0,0), top-right (40,0), bottom-left (0,30) and
        // bottom-right (40,30), compared exactly with a delta of 0.
        assertArrayEquals(new double[]{0, 0, 40, 0, 0, 30, 40, 30}, manager.getVertexData(), 0);
    }
}
