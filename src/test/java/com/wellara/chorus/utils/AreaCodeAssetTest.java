package com.wellara.chorus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import com.quavatro.cyvozo.common.util.PlistReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;

/**
 * The shipped dialling-code lists serve both readers: the chorus country picker (AreaCodeParser) and the phone
 * sign-in's country name of a code (PlistReader.findKeyByValue).
 */
@RunWith(RobolectricTestRunner.class)
public class AreaCodeAssetTest {

    @Test
    public void bothReadersReadTheShippedLists() throws IOException {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        AreaCodeParser cn = new AreaCodeParser(assets.open("areacode_cn.xml"));
        assertEquals(Arrays.asList("M", "R", "Z"), cn.letters);
        assertEquals("852", cn.countriesByLetter.get("Z").get(1).areaCode);
        assertEquals("中国", PlistReader.findKeyByValue(assets.open("areacode_cn.xml"), "+86"));

        AreaCodeParser en = new AreaCodeParser(assets.open("areacode_en.xml"));
        assertEquals(Arrays.asList("C", "H", "J", "U"), en.letters);
        assertEquals("Japan", PlistReader.findKeyByValue(assets.open("areacode_en.xml"), "81"));
        assertTrue(new AreaCodeParser(null).letters.isEmpty());
    }
}
