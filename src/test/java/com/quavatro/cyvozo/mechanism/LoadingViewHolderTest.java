/*
 * Checks the list's empty-state holder against Robolectric's shadowed ConnectivityManager. The
 * network state is switched between calls on the same holder. With no active network,
 * showNoContent shows the no-network text and a tap on the image starts no retry. Once a connected
 * Wi-Fi network is set, a tap runs the retry callback and showNoContent shows the no-content text.
 * Finally, hide makes the container gone.
 */
package com.quavatro.cyvozo.mechanism;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The empty state of a list: without a network a tap waits for it, with a network a tap retries. */
@RunWith(RobolectricTestRunner.class)
public class LoadingViewHolderTest {

    @Test
    public void noContentOfferingRetryOnlyOnceTheNetworkIsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        AtomicInteger retries = new AtomicInteger();
        // The retry callback is a method reference that counts its calls, so the test can tell
        // whether a tap retried.
        LoadingViewHolder holder = new LoadingViewHolder(activity, parent, retries::incrementAndGet);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Setting no active network makes the device look offline to any code that asks
        // ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        holder.showNoContent();
        TextView text = parent.findViewById(R.id.txt_nocontent);
        assertEquals(activity.getString(R.string.network_no_avaliable), text.getText().toString());
        assertEquals(View.VISIBLE, parent.findViewById(R.id.loading_container).getVisibility());
        parent.findViewById(R.id.img_nocontent).performClick();
        // Idling the main looper for a second runs anything the tap posted, so a count still at 0
        // shows the tap did not retry.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, retries.get());

        // DetailedState CONNECTED, TYPE_WIFI, subtype 0, available true and State CONNECTED give
        // an active, connected network.
        shadowOf(connectivity).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // The same image, now with a network, runs the retry callback without any looper idling
        // before the check.
        parent.findViewById(R.id.img_nocontent).performClick();
        assertEquals(1, retries.get());
        // The text view found earlier is reused, so showNoContent rewrote the same view in place.
        holder.showNoContent();
        assertEquals(activity.getString(R.string.response_no_content), text.getText().toString());

        holder.hide();
        assertEquals(View.GONE, parent.findViewById(R.id.loading_container).getVisibility());
    }
}
