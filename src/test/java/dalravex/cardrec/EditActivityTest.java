/*
 * Opens EditActivity with a 40 by 30 scan and corners covering the whole image, sends it to the
 * background and back, then confirms. It checks that a cropped bitmap was stored on the manager.
 */
package dalravex.cardrec;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The corner edit screen of the ID-card scan. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Test
    public void confirmAfterLeavingAndReturningCropsTheCard() {
        RecCardManager manager = RecCardManager.getInstance();
        manager.setOcrText("com.quavatro.cyvozo");
        manager.setScannedBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        manager.setVertexData(new double[]{0, 0, 40, 0, 0, 30, 40, 30});
        // Clearing the cropped bitmap first means only this run's confirm can make the final
        // assertion pass.
        manager.setCroppedBitmap(null);

        ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class).setup();
        edit.pause().stop().restart().start().resume(); // to another app and back

        EditActivity screen = edit.get();
        View crop = screen.findViewById(com.quavatro.cyvozo.R.id.crop_id);
        // The crop view is drawn once at its laid-out size before the confirm, as it would be on
        // screen.
        crop.draw(new Canvas(Bitmap.createBitmap(crop.getWidth(), crop.getHeight(), Bitmap.Config.ARGB_8888)));
        screen.edited(new View(screen));

        assertNotNull(manager.getCroppedBitmap());
    }
}
