/*
 * Immutable event that carries a list of MakeFriendAudiosLoveValue entries; the constructor keeps
 * the passed list itself, with no copy.
 */
package com.quavatro.cyvozo.business.audio.club.event;

import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;

import java.util.List;

public class ClubLoveValuesEvent {
    public final List<MakeFriendAudiosLoveValue> loveValues;

    public ClubLoveValuesEvent(List<MakeFriendAudiosLoveValue> loveValues) {
        this.loveValues = loveValues;
    }
}
