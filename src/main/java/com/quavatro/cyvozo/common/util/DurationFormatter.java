/*
 * Turns a duration in milliseconds into minutes-and-seconds text; the long overload narrows its
 * input to the int version.
 */
package com.quavatro.cyvozo.common.util;

@Deprecated
public class DurationFormatter {

    @Deprecated
    public static String formatDuration(int duration) {
        String strTime = "";

        if (0 == duration) {
            strTime = "0:00";
        } else {
            StringBuilder builder = new StringBuilder();
            // Minutes are not capped at 60, so 3,725,000 ms gives 62 minutes and the text 62:05.
            builder.append(duration / 60000);
            builder.append(":");
            // Leftover milliseconds below a whole second are dropped, so 65,999 ms gives 1:05.
            int second = duration % 60000 / 1000;
            if (second < 10) {
                builder.append("0" + second);
            } else {
                builder.append(second);
            }
            strTime = builder.toString();
        }
        return strTime;
    }

    public static String formatDuration(long duration) {
        String strTime = "";

        if (0 == duration) {
            strTime = "0:00";
        } else {
            // The cast keeps only the low 32 bits, so values above Integer.MAX_VALUE do not keep
            // their size.
            strTime = formatDuration((int) duration);
        }
        return strTime;
    }
}
