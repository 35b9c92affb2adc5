/*
 * Versioned message for an effect sent by a user: the sender, the resource to play and an integer
 * type.
 */
package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.ktv.entity.BaseVersionEntity;
import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class EffectPlayEntity extends BaseVersionEntity implements ProguardKeep {

    public UserModel from;
    public FreeResource resource;
    public int type;

    /**
     * Resource to play, given by url, its own string type and an integer duration.
     */
    public static class FreeResource implements ProguardKeep {
        public String url;
        public String type;
        public int duration;
    }

}
