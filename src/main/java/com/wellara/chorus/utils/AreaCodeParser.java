package com.wellara.chorus.utils;

import android.util.Xml;

import com.wellara.chorus.ktv.login.model.CountryItem;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Reads a dialling-code list (assets areacode_cn.xml / areacode_en.xml) into countries grouped by
 * the first letter of their sort key. The file holds one element per country:
 * <pre>
 * &lt;areacodes&gt;
 *     &lt;country name="China" code="86" sort="china"/&gt;
 * &lt;/areacodes&gt;
 * </pre>
 * A missing sort attribute falls back to the name; a leading "+" of the code is dropped; entries
 * without a name or code are skipped. Letters are sorted A to Z, with "#" (keys not starting with
 * a letter) last; countries keep the file's order within a letter. A null or unreadable stream
 * gives empty results.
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
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "country".equals(parser.getName())) {
                    add(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "code"),
                            parser.getAttributeValue(null, "sort"));
                }
            }
        } catch (Exception e) {
            // a broken file keeps what was read before the error
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
                // nothing to do
            }
        }
        Collections.sort(letters, (a, b) -> {
            if (a.equals(b)) return 0;
            if ("#".equals(a)) return 1;
            if ("#".equals(b)) return -1;
            return a.compareTo(b);
        });
    }

    private void add(String name, String code, String sort) {
        if (name == null || name.trim().isEmpty() || code == null || code.trim().isEmpty()) {
            return;
        }
        code = code.trim();
        if (code.startsWith("+")) {
            code = code.substring(1);
        }
        String key = sort == null || sort.trim().isEmpty() ? name.trim() : sort.trim();
        String letter = letterOf(key);
        ArrayList<CountryItem> group = countriesByLetter.get(letter);
        if (group == null) {
            group = new ArrayList<>();
            countriesByLetter.put(letter, group);
            letters.add(letter);
        }
        group.add(new CountryItem(name.trim(), code, key));
    }

    /** "A".."Z" for keys starting with a Latin letter, else "#". */
    static String letterOf(String key) {
        char c = Character.toUpperCase(key.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c).toUpperCase(Locale.ENGLISH) : "#";
    }
}
