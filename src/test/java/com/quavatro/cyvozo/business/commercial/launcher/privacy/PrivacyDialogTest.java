/*
 * Builds a plain Activity and opens PrivacyDialog on it, with a listener that records the name of
 * each callback that runs. It then takes the ClickableSpans from the dialog's content TextView,
 * checks the exact text each one covers, and clicks them in order. A single test, with no server
 * and no shared state.
 */
package com.quavatro.cyvozo.business.commercial.launcher.privacy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The consent text links its two titles: the service agreement to onUserAgreementClick and the
 * privacy policy to onPrivacyPolicyClick (the launcher opens the matching web page).
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {

    @Test
    public void linksCoverTheTwoTitlesAndReportTheirClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyDialog dialog = new PrivacyDialog(activity);
        final List<String> calls = new ArrayList<>();
        // Appends callback names in the order they arrive, so the final assertion checks which
        // callbacks ran, their order, and that confirm and cancel never fired.
        dialog.setOnDialogChildViewClickListener(new PrivacyDialog.Listener() {
            @Override
            public void onUserAgreementClick() {
                calls.add("agreement");
            }

            @Override
            public void onPrivacyPolicyClick() {
                calls.add("privacy");
            }

            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });

        TextView content = dialog.findViewById(R.id.txt_content);
        Spanned text = (Spanned) content.getText();
        // getSpans gives no guaranteed order, so the spans are sorted by start offset; the
        // agreement title comes earlier in the text, so it becomes links[0].
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        Arrays.sort(links, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));

        assertEquals(2, links.length);
        assertEquals("《K遇空间服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // onClick is called on each span directly rather than through touch events, so the test
        // covers only the span-to-listener wiring.
        links[0].onClick(content);
        links[1].onClick(content);
        assertEquals(Arrays.asList("agreement", "privacy"), calls);
    }
}
