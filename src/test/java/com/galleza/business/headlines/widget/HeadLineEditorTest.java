/*
 * Creates two HeadLineEditor views in one Activity, with MMKV served by ShadowMMKV's in-memory
 * store. The first editor saves "My title" through saveCurrentTitle. The second gets server
 * suggestions that include that title. It must show the title in the first slot and the other two
 * server titles in order after it, prefill its text and show the counter 8/20.
 */
package com.galleza.business.headlines.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.galleza.common.network.domain.ShadowMMKV;
import com.quavatro.cyvozo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * A headline the user published comes back as the first suggestion and prefills the editor next
 * time; the server's suggestions fill the other slots without repeating it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class HeadLineEditorTest {

    @Test
    public void publishedTitleIsSuggestedFirstNextTime() {
        // The editors are given an Activity that Robolectric has taken through its setup
        // lifecycle.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeadLineEditor first = new HeadLineEditor(activity);
        first.setSuggestions(Arrays.asList("Server one", "Server two"));
        ((EditText) first.findViewById(R.id.contentEdit)).setText("My title");
        // The second editor can only learn of this title through storage shared outside the first
        // instance. With ShadowMMKV configured, MMKV reads and writes go to its static map, which
        // both editors see.
        first.saveCurrentTitle();

        HeadLineEditor next = new HeadLineEditor(activity);
        // "My title" sits in the middle of the server list; it must move to slot one and not
        // appear a second time.
        next.setSuggestions(Arrays.asList("Server one", "My title", "Server two"));

        assertEquals("My title", text(next, R.id.suggestion1));
        assertEquals("Server one", text(next, R.id.suggestion2));
        assertEquals("Server two", text(next, R.id.suggestion3));
        assertEquals("My title", next.getText());
        // "My title" has 8 characters, so the counter reads 8 out of the limit of 20.
        assertEquals("8/20", text(next, R.id.remainWordsNum));
    }

    private static String text(HeadLineEditor editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }
}
