/*
 * Builds one chat line through RoomChatterSpanUtil.applySpans from JSON-parsed highlight and
 * action models, then inspects the resulting Spanned. The name keeps its own colour, and a
 * highlight word takes the colour paired with it by index. An action word becomes the only
 * ClickableSpan, covering exactly its characters.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavatro.cyvozo.business.room.entity.ActionModel;
import com.quavatro.cyvozo.business.room.entity.HighLightModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One line of the room chat: name, separator and text in their colours, the server's highlight words recoloured
 * (colours may come without '#') and its jump words made clickable.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomChatterSpanUtilTest {

    @Test
    public void highlightAndJumpWordsOfAServerMessage() {
        Gson gson = new Gson();
        // Contents and colours pair by index: "party" takes ff0000, written without '#', which the
        // check below expects as Color.RED; "absent" does not occur in the line.
        HighLightModel highLight = gson.fromJson("{\"content\":[\"party\",\"absent\"],\"colors\":[\"ff0000\",\"#00ff00\"]}", HighLightModel.class);
        ActionModel action = gson.fromJson("{\"content\":[\"Amy\"],\"jump\":[\"blive://pname=hallnew\"]}", ActionModel.class);
        TextView view = new TextView(RuntimeEnvironment.getApplication());

        // The displayed text is name, separator and message joined, as the first assertion shows:
        // "Amy" + ": " + "join the party".
        RoomChatterSpanUtil.INSTANCE.applySpans(view, "Amy", Color.BLUE, ": ", "join the party", Color.WHITE, null, highLight, action);

        Spanned text = (Spanned) view.getText();
        assertEquals("Amy: join the party", text.toString());
        int party = text.toString().indexOf("party");
        // More than one colour span may cover the word, so the check takes the last one returned
        // for its range.
        ForegroundColorSpan[] colours = text.getSpans(party, party + 5, ForegroundColorSpan.class);
        assertEquals(Color.RED, colours[colours.length - 1].getForegroundColor());
        assertEquals(Color.BLUE, text.getSpans(0, 3, ForegroundColorSpan.class)[0].getForegroundColor());

        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // "Amy" is both the name and the action word, so the single link spans offsets 0 to 3, the
        // name itself, and the separator and message carry none.
        assertEquals(0, text.getSpanStart(links[0]));
        assertEquals(3, text.getSpanEnd(links[0]));
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod); // the link word takes taps
    }
}
