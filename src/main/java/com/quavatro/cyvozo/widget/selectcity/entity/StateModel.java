/*
 * Gson model for one state entry, shaped like {"name": ..., "city": [{"name": ...}]} with each
 * city read as a CityModel.
 */
package com.quavatro.cyvozo.widget.selectcity.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;

public class StateModel implements ProguardKeep {
    @SerializedName("name")
    public String name;
    @SerializedName("city")
    public ArrayList<CityModel> city;
}
