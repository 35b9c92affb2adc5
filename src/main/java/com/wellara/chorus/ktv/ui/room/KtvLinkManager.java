package com.wellara.chorus.ktv.ui.room;

import com.wellara.chorus.ktv.entity.room.AudienceEntity;
import com.wellara.chorus.ktv.entity.room.KtvLinkInfoEntity;
import com.wellara.chorus.ktv.entity.room.SongData;
import com.wellara.chorus.ktv.model.AudienceUserModel;
import com.wellara.chorus.ktv.model.room.KtvLinkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Who is on the room's link seats, the song being sung and the room's audience, as the latest
 * messages told.
 */
public class KtvLinkManager {
    public final List<KtvLinkInfo> linkInfos = new ArrayList<>();
    public SongData currentSong;
    private AudienceEntity audience;

    /**
     * Takes the seats and song of a link message; a message without users empties the seats.
     */
    public void update(KtvLinkInfoEntity entity) {
        linkInfos.clear();
        if (entity.users != null) {
            linkInfos.addAll(entity.users);
        }
        currentSong = entity.song;
    }

    public void setAudience(AudienceEntity audience) {
        this.audience = audience;
    }

    /**
     * The audience member who is the room's owner, or null.
     */
    public AudienceUserModel getOwnerModel() {
        if (audience == null || audience.users == null) {
            return null;
        }
        for (AudienceUserModel user : audience.users) {
            if (user != null && user.uinf != null && user.isOwner()) {
                return user;
            }
        }
        return null;
    }
}
