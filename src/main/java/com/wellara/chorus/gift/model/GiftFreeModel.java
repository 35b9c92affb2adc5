/*
 * Holds a url, a duration and a type; GiftModel stores one as preview.
 */
package com.wellara.chorus.gift.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class GiftFreeModel implements ProguardKeep {

    public String url;
    public int duration;
    public String type;
}
