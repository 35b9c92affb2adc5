package com.quavatro.cyvozo.common.util;

public class UnicodeUtil {
    // Removes bidirectional and zero-width control characters by working on the \\uXXXX form of the text.
    public static String sanitize(String orig) {
        try {
            StringBuffer unicodeBuffer = new StringBuffer();
            for (int i = 0; i < orig.length(); i++) {
                unicodeBuffer.append(String.format("\\u%04x", Integer.valueOf(orig.charAt(i))));
            }
            String unicodeStr = unicodeBuffer.toString();
            // Hex digits never contain '\' or 'u', so a match can only start on an escape boundary
            // and cannot span two characters.
            if (unicodeStr.contains("\\u202a")) {
                unicodeStr = unicodeStr.replace("\\u202a", "");
            }
            if (unicodeStr.contains("\\u202b")) {
                unicodeStr = unicodeStr.replace("\\u202b", "");
            }
            if (unicodeStr.contains("\\u202c")) {
                unicodeStr = unicodeStr.replace("\\u202c", "");
            }
            if (unicodeStr.contains("\\u202d")) {
                unicodeStr = unicodeStr.replace("\\u202d", "");
            }
            if (unicodeStr.contains("\\u202e")) {
                unicodeStr = unicodeStr.replace("\\u202e", "");
            }
            if (unicodeStr.contains("\\u2066")) {
                unicodeStr = unicodeStr.replace("\\u2066", "");
            }
            if (unicodeStr.contains("\\u2067")) {
                unicodeStr = unicodeStr.replace("\\u2067", "");
            }
            if (unicodeStr.contains("\\u2068")) {
                unicodeStr = unicodeStr.replace("\\u2068", "");
            }
            if (unicodeStr.contains("\\u2069")) {
                unicodeStr = unicodeStr.replace("\\u2069", "");
            }
            if (unicodeStr.contains("\\u200e")) {
                unicodeStr = unicodeStr.replace("\\u200e", "");
            }
            if (unicodeStr.contains("\\u200f")) {
                unicodeStr = unicodeStr.replace("\\u200f", "");
            }
            if (unicodeStr.contains("\\u200c")) {
                unicodeStr = unicodeStr.replace("\\u200c", "");
            }
            return decodeUnicode(unicodeStr);
        } catch (Exception e) {
            e.printStackTrace();
            return orig;
        }
    }

    public static String decodeUnicode(String dataStr) {
        StringBuffer buffer = new StringBuffer();
        // The split yields an empty first element, so the loop starts at 1. A piece that is not
        // hex throws NumberFormatException.
        String[] split = dataStr.split("\\\\u");
        for (int i = 1; i < split.length; i++) {
            buffer.append((char) Integer.parseInt(split[i], 16));
        }
        return buffer.toString();
    }
}
