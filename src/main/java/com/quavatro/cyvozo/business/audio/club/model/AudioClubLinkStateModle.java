/*
 * Plain data holder for a live room's link state: the room id, a host slot number, a version, and
 * lists of link and seat entries, all as public fields.
 */
package com.quavatro.cyvozo.business.audio.club.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;
import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;

import java.util.List;

public class AudioClubLinkStateModle implements ProguardKeep {
    public String liveid;
    public int host_slt;
    public long version;
    public List<LiveLinkModel> mker;
    public List<LinkSeatModel> seats;

    @Override
    public String toString() {
        // The text covers only liveid, version and mker; host_slt and seats are left out.
        return "AudioClubLinkStateModle{" +
                ", liveid='" + liveid + '\'' +
                ", version=" + version +
                ", mker='" + mker + '\'' +
                '}';
    }
}
