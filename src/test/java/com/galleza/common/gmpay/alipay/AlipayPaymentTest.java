/*
 * Calls AlipayPayment.pay from a Robolectric Activity with a minimal order string and a callback
 * that records each outcome as text. It waits about a second, idling the main looper, for a
 * result. It then checks that the only result is a failure with code 4000 and message "Payment
 * failed".
 */
package com.galleza.common.gmpay.alipay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galleza.common.gmpay.callback.PayCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** An Alipay status other than 9000 (paid) or 6001 (cancelled) is reported as a failure with its code. */
@RunWith(RobolectricTestRunner.class)
public class AlipayPaymentTest {

    @Test
    public void unpaidResultIsReportedAsFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every callback is appended, so comparing the whole list also checks that no second
        // outcome arrived.
        final List<String> results = new ArrayList<>();
        AlipayOrder order = new AlipayOrder();
        order.setOrderString("order=1");
        new AlipayPayment().pay(activity, order, new PayCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add(code + " " + msg);
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        });
        // 50 rounds of 20 ms, about one second. Sleeping before idling lets a result posted from
        // another thread during the sleep run in the same round.
        for (int i = 0; i < 50 && results.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // A success or cancel recorded next to the failure would change the string and fail the
        // check.
        assertEquals("[4000 Payment failed]", results.toString());
    }
}
