package com.wellara.chorus.utils;

import com.quavatro.cyvozo.common.util.PlistReader;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.CountryInfo;
import com.wellara.chorus.ktv.login.model.CountryItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a dialling-code list (assets areacode_cn.xml / areacode_en.xml, the plist form that {@link PlistReader}
 * reads: under the key of each letter, one "name:code:region:ISO code" string per country) into the countries of
 * each letter, in the file's order. A null or unreadable stream gives empty results.
 */
public class AreaCodeParser {
    /** The letters that have countries, in display order. */
    public final ArrayList<String> letters = new ArrayList<>();
    /** The countries of each letter. */
    public final HashMap<String, ArrayList<CountryItem>> countriesByLetter = new HashMap<>();

    public AreaCodeParser(InputStream in) {
        if (in == null) {
            return;
        }
        PlistReader plist = new PlistReader(in);
        if (plist.keys == null) {
            return;
        }
        for (String letter : plist.keys) {
            ArrayList<CountryInfo> infos = plist.arrays.get(letter);
            if (infos == null || infos.isEmpty()) {
                continue;
            }
            ArrayList<CountryItem> group = new ArrayList<>();
            for (CountryInfo info : infos) {
                group.add(new CountryItem(info.name, info.codeName.replace("+", ""), letter));
            }
            letters.add(letter);
            countriesByLetter.put(letter, group);
        }
    }
}
