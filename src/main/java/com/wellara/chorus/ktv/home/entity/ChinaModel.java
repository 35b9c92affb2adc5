/*
 * Root of the province and city data: Gson fills state, a list of StateModel, from the JSON key
 * state.
 */
package com.wellara.chorus.ktv.home.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;

public class ChinaModel implements ProguardKeep {

    public ChinaModel() {
    }

    @SerializedName("state")
    public ArrayList<StateModel> state;
}
