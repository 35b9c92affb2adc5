/*
 * Checks how createColorDrawable turns a room label's hex colour text into a background drawable,
 * and that an empty colour gives no drawable.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Room label colours come as "d6606e" or "d6606e,5096cc", without a hash. */
@RunWith(RobolectricTestRunner.class)
public class ColorDrawableCacheTest {

    @Test
    public void singleColourWithoutHashPaintsThatColour() {
        GradientDrawable drawable = (GradientDrawable) ColorDrawableCacheKt.createColorDrawable("d6606e");
        // "d6606e" has no alpha, so it is read as RGB with full opacity: 0xFF in front of D6606E
        // gives 0xFFD6606E.
        assertEquals(0xFFD6606E, drawable.getColor().getDefaultColor());
    }

    @Test
    public void emptyColourGivesNoBackground() {
        // An empty label yields null rather than a drawable, so callers set no background.
        assertNull(ColorDrawableCacheKt.createColorDrawable(""));
    }
}
