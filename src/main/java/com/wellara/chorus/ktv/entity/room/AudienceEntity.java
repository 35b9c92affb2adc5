/*
 * Versioned audience snapshot for one room, keyed by room_id and live_type, with a count and a
 * list of audience users.
 */
package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.ktv.entity.BaseVersionEntity;
import com.wellara.chorus.ktv.model.AudienceUserModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

public class AudienceEntity extends BaseVersionEntity implements ProguardKeep {
    public String live_type;
    public String room_id;
    /**
     * Sent apart from users, so nothing here keeps it equal to users.size().
     */
    public int number;
    public List<AudienceUserModel> users;
}
