/*
 * Base class giving subclasses a shared long version field, ver.
 */
package com.wellara.chorus.ktv.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class BaseVersionEntity implements ProguardKeep {
    /**
     * 版本号.
     */
    public long ver;
}
