/*
 * Parses a CARD document with two OCRItem entries and checks the page type, the items in document
 * order and their joined text. It then checks that a document with another root element is
 * rejected.
 */
package dalravex.cardrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The engine's XML result is read into the page type and the recognised items. */
public class CardInfoTest {

    @Test
    public void parsesCardXmlAndRejectsOtherRoots() {
        CardInfo info = new CardInfo();
        String xml = "<?xml version=\"1.0\" encoding=\"gbk\"?>"
                + "<CARD cardtypeid=\"1\" pagetype=\"2\"><CONTENT>"
                + "<OCRItem ItemID=\"3\" KeyWord=\"name\" OCRText=\"ZHANG SAN\" rect=\"1,2,3,4\"/>"
                + "<OCRItem ItemID=\"4\" KeyWord=\"number\" OCRText=\"110101\" rect=\"5,6,7,8\"/>"
                + "</CONTENT></CARD>";
        assertTrue(info.parseXml(xml, null));
        assertEquals(2, info.pageType);
        assertEquals(2, info.items.size());
        assertEquals("ZHANG SAN", info.items.get(0).ocrText);
        // Each item's text is followed by a newline, the last one included.
        assertEquals("ZHANG SAN\n110101\n", info.joinOcrTexts());

        assertFalse(new CardInfo().parseXml("<OTHER pagetype=\"1\"/>", null));
    }
}
