/*
 * Parses plist-style XML of country lists with an XmlPullParser. The constructor walks the whole
 * stream once. It records every key text in order and builds one list of CountryInfo per array
 * from its string entries, filing each list under the key read most recently before the array
 * closed. findKeyByValue scans a stream again and returns the name part of the first entry whose
 * code part equals the given value with plus signs removed, or an empty string when none does.
 */
package com.quavatro.cyvozo.common.util;

import com.quavatro.cyvozo.mechanism.servicecenter.login.model.CountryInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlistReader {
    /**
     * All three fields are filled by the constructor and stay null if the parser fails before the
     * first event is handled.
     */
    public ArrayList<String> keys = null;
    /**
     * Holds the array being filled; after parsing it still points at the last array read.
     */
    public ArrayList<CountryInfo> currentArray = null;
    /**
     * Maps the key before each array to that array's entries; a repeated key replaces the earlier
     * list.
     */
    public HashMap<String,ArrayList<CountryInfo>> arrays = null;

    public PlistReader(InputStream inputStream)
    {
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // The stream is decoded as UTF-8 and is not closed here.
            parser.setInput(inputStream,"UTF-8");

            // Kept across events so an array that closes later is filed under the key seen before
            // it.
            String lastKey = null;

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    String name = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            // The lists are created on the first event, before any tag, so later
                            // cases can add to them.
                            keys = new ArrayList<String>();
                            arrays = new HashMap<String,ArrayList<CountryInfo>>();
                            break;

                        case XmlPullParser.START_TAG:
                            if ("key".equals(name)) {
                                // nextText consumes the key's text and its end tag, so that
                                // END_TAG never reaches the switch.
                                lastKey = parser.nextText();
                                keys.add(lastKey);
                            }else if ("array".equals(name)){
                                // Each opening array tag starts a fresh list.
                                currentArray = new ArrayList<CountryInfo>();
                            }else if("string".equals(name)){
                                String countryItem = parser.nextText();
                                CountryInfo item = new CountryInfo();

                                // Each entry is "name:codeName:parentName:shortName"
                                String[] strarray=countryItem.split(":");
                                // An entry with fewer than four parts throws
                                // ArrayIndexOutOfBoundsException, which none of the catch blocks
                                // here handle, so it leaves the constructor.
                                item.name =  strarray[0];
                                item.codeName =  strarray[1];
                                item.parentName =  strarray[2];
                                item.shortName =  strarray[3];
                                currentArray.add(item);
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            if("array".equals(name)){
                                // Stores the finished list under the latest key, or under null if
                                // no key came before it, which HashMap allows.
                                arrays.put(lastKey,currentArray);
                            }
                            break;
                    }
                    // The parser advances only after the event is handled, so each event is
                    // handled once; the nextText calls above have already moved past their text.
                    eventType = parser.next();
                }
                catch (NumberFormatException e)
                {
                    // A number or I/O error stops the loop but keeps the keys and arrays collected
                    // so far.
                    e.printStackTrace();
                    break;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    break;
                }
            }
        }catch (XmlPullParserException e)
        {
            // A parser error is only printed, which leaves the fields partly filled or null.
            e.printStackTrace();
        }
    }

    static public String findKeyByValue(InputStream inputStream , String value)
    {
        // Plus signs are stripped, so +34 and 34 match the same code part.
        value = value.replace("+","");
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream,"UTF-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    String name = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // Key and array tags are skipped; only string entries are checked.
                            if ("key".equals(name)) {
                            }else if ("array".equals(name)){
                            }else if("string".equals(name)){
                                String countryItem = parser.nextText();

                                String[] strarray=countryItem.split(":");
                                // The code part is compared exactly and case-sensitively; an entry
                                // without a colon throws ArrayIndexOutOfBoundsException out of the
                                // method.
                                if(strarray[1].equals(value)){
                                    // Returns on the first match in document order without reading
                                    // the rest of the stream.
                                    return strarray[0];
                                }
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            if("array".equals(name)){
                            }
                            break;
                    }
                    eventType = parser.next();
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                    break;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    break;
                }
            }
        }catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }

        // Means no entry matched, or parsing stopped on an error.
        return "";
    }


}
