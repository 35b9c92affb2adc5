/*
 * Leaf of the district data: one city whose name Gson reads from the JSON key name.
 */
package com.wellara.chorus.ktv.home.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * 城市实体
 */

public class CityModel implements ProguardKeep {
    public CityModel() {
    }

    @SerializedName("name")
    public String name;
}
