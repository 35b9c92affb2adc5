/*
 * Prints through AppLogger with the tag prefixed by a fixed club marker.
 */
package com.quavatro.cyvozo.business.audio.club;

import com.quavatro.cyvozo.logger.AppLogger;

public class AudioLogger {
    public static void log(String tag, String msg) {
        AppLogger.print("ClubLogger_" + tag, msg);
    }
}
