/*
 * Gson model for one city object; only its "name" key is read.
 */
package com.quavatro.cyvozo.widget.selectcity.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class CityModel implements ProguardKeep {
    @SerializedName("name")
    public String name;
}
