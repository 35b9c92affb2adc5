/*
 * Marker event with no fields; its only feature is that it implements ProguardKeep.
 */
package com.quavatro.cyvozo.business.audio.club.event;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class ClubQuitMicEvent implements ProguardKeep {
    public ClubQuitMicEvent() {
    }
}
