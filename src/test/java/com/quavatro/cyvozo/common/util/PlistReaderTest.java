/*
 * Feeds PlistReader a small in-memory plist in which each key holds an array of colon-separated
 * country strings. The constructor fills keys and arrays, while the static findKeyByValue searches
 * by dial code.
 */
package com.quavatro.cyvozo.common.util;

import static org.junit.Assert.assertEquals;

import com.quavatro.cyvozo.mechanism.servicecenter.login.model.CountryInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlistReaderTest {

    private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<plist version=\"1.0\"><dict>\n"
            + "<key>C</key><array><string>China:86:Asia:CN</string><string>Canada:1:America:CA</string></array>\n"
            + "<key>J</key><array><string>Japan:81:Asia:JP</string></array>\n"
            + "</dict></plist>";

    /**
     * Returns a new stream on each call because a read consumes the stream, and each test reads it
     * again.
     */
    private static InputStream plist() {
        return new ByteArrayInputStream(PLIST.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsCountriesGroupedByKey() {
        PlistReader reader = new PlistReader(plist());

        assertEquals(2, reader.keys.size());
        ArrayList<CountryInfo> c = reader.arrays.get("C");
        assertEquals(2, c.size());
        assertEquals("Canada", c.get(1).name);
        // From "Canada:1:America:CA", name is the first field, codeName the second and shortName
        // the fourth; the third field is not checked.
        assertEquals("1", c.get(1).codeName);
        assertEquals("CA", c.get(1).shortName);
        assertEquals("Japan", reader.arrays.get("J").get(0).name);
    }

    @Test
    public void findsCountryByDialCodeWithOrWithoutPlus() {
        // "+81" finds Japan, so a leading plus is ignored.
        assertEquals("Japan", PlistReader.findKeyByValue(plist(), "+81"));
        assertEquals("China", PlistReader.findKeyByValue(plist(), "86"));
        // An unknown dial code yields an empty string, not null.
        assertEquals("", PlistReader.findKeyByValue(plist(), "999"));
    }
}
