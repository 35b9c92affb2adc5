/*
 * Runs CenterCropPostprocessor under Robolectric's native graphics mode, so pixels are really
 * drawn. It checks that cropping a solid red 400x200 source to 100x100 writes red into the
 * destination bitmap given to process.
 */
package com.quavatro.cyvozo.mechanism.image2;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The center crop drawn into the pipeline's bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CenterCropPostprocessorTest {

    @Test
    public void aPhotoCroppedSmallerThanItselfIsDrawnIntoTheResult() {
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Bitmap dest = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);

        // process takes the destination bitmap first and the source second.
        new CenterCropPostprocessor(100, 100).process(dest, source);

        assertEquals(Color.RED, dest.getPixel(10, 10));
    }
}
