/*
 * Checks how AudioRoomPkProgressBar.setProgress places its split guideline and formats the two
 * score texts. The expected split is left / (left + right), clamped to the range 0.2 to 0.8, and
 * 0.5 when both scores are zero.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.quavatro.cyvozo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AudioRoomPkProgressBarTest {

    /**
     * Reads guidePercent from the guideline's layout params, which is the value setProgress moves.
     */
    private static float split(AudioRoomPkProgressBar bar) {
        Guideline guideline = bar.findViewById(R.id.percent);
        return ((ConstraintLayout.LayoutParams) guideline.getLayoutParams()).guidePercent;
    }

    @Test
    public void scoresSetTheSplitKeptBetweenTwentyAndEightyPercent() {
        // A fixed locale makes the decimal point in 12.3w a dot.
        Locale.setDefault(Locale.US);
        AudioRoomPkProgressBar bar = new AudioRoomPkProgressBar(RuntimeEnvironment.getApplication());

        bar.setProgress(100, 300, false);
        // 100 / (100 + 300) = 0.25, which lies inside the range and is kept.
        assertEquals(0.25f, split(bar), 1e-6f);
        assertEquals("100", ((TextView) bar.findViewById(R.id.tv_leftNum)).getText().toString());
        assertEquals("300", ((TextView) bar.findViewById(R.id.rightProgress)).getText().toString());

        bar.setProgress(1, 99, false);
        // 1 / (1 + 99) = 0.01, which is raised to the 0.2 floor.
        assertEquals(0.2f, split(bar), 1e-6f);

        bar.setProgress(123456, 0, false);
        // 123456 / 123456 = 1.0, which is lowered to 0.8. The score 123456 is shown as 12.3
        // followed by w.
        assertEquals(0.8f, split(bar), 1e-6f);
        assertEquals("12.3w", ((TextView) bar.findViewById(R.id.tv_leftNum)).getText().toString());

        bar.setProgress(0, 0, false);
        // Two zero scores give the even split of 0.5.
        assertEquals(0.5f, split(bar), 1e-6f);
    }
}
