/*
 * checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent no
 * activity resolves, so the chooser cannot open. The test shares a simple parameter set and
 * expects the listener to be called once, with ShareTarget.SYSTEM as the target.
 */
package com.quavatro.cyvozo.base.share.core.platform.basic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamSimple;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The system share opens the chooser; when nothing can take it, the failure names the system share.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemShareTest {

    @Test
    public void failureWithoutChooserIsReportedForSystemShare() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without this, Robolectric would accept the chooser intent and no failure would occur.
        shadowOf(activity.getApplication()).checkActivities(true);
        final List<ShareTarget> targets = new ArrayList<>();
        SystemShare share = new SystemShare(activity, new ShareListener.AbstractShareListener() {
            @Override
            protected void onResult(ShareTarget target, int stCode, Throwable throwable) {
                targets.add(target);
            }
        });

        share.share(new ShareParamSimple("title", "content", "http://example.invalid/page"));

        // Asserted straight after share, so the result is reported synchronously, once.
        assertEquals(1, targets.size());
        assertEquals(ShareTarget.SYSTEM, targets.get(0));
    }
}
