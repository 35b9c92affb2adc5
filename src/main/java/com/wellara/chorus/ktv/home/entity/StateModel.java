/*
 * One province with its name and its list of CityModel entries, read by Gson from the keys name
 * and city.
 */
package com.wellara.chorus.ktv.home.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;

/**
 * 省份对应城市
 */

public class StateModel implements ProguardKeep {
    @SerializedName("name")
    public String name;
    @SerializedName("city")
    public ArrayList<CityModel> city;
}
