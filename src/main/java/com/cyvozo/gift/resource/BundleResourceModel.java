/*
 * Serializable bundle resource fields, looked up by bundle id through GiftResourceCache.
 */
package com.cyvozo.gift.resource;

import java.io.Serializable;

public class BundleResourceModel implements Serializable {
    public String background;
    public String light;
    public int bundle_id;
    public String effect;
    public String color;
}
