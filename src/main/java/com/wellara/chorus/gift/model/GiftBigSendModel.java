/*
 * Plain holder of six public string fields, read and written directly, with no logic of its own.
 */
package com.wellara.chorus.gift.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class GiftBigSendModel implements ProguardKeep {
    public String gift_id;
    public String pos;
    public String live_id;
    public String live_uid;
    public String token;
    public String page;
}
