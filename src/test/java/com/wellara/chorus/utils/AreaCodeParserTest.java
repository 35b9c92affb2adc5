package com.wellara.chorus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellara.chorus.ktv.login.model.CountryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AreaCodeParserTest {

    @Test
    public void groupsCountriesByFirstLetterOfSortKey() {
        String xml = "<areacodes>"
                + "<country name=\"中国\" code=\"+86\" sort=\"zhongguo\"/>"
                + "<country name=\"Albania\" code=\"355\"/>"
                + "<country name=\"Austria\" code=\"43\" sort=\"austria\"/>"
                + "<country name=\"9land\" code=\"1\"/>"
                + "<country name=\"\" code=\"7\"/>"
                + "</areacodes>";
        AreaCodeParser parser = new AreaCodeParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals(Arrays.asList("A", "Z", "#"), parser.letters);
        assertEquals(2, parser.countriesByLetter.get("A").size());
        CountryItem china = parser.countriesByLetter.get("Z").get(0);
        assertEquals("86", china.areaCode);
        assertEquals("zhongguo", china.sortKey);
        assertEquals("Albania", parser.countriesByLetter.get("A").get(0).sortKey);
    }

    @Test
    public void nullStreamGivesNothing() {
        assertTrue(new AreaCodeParser(null).letters.isEmpty());
    }
}
