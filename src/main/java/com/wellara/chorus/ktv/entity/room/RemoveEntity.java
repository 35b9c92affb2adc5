package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.ktv.entity.BaseVersionEntity;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Versioned message carrying a single string c beyond ver.
 */
public class RemoveEntity extends BaseVersionEntity implements ProguardKeep {
    public String c;
}
