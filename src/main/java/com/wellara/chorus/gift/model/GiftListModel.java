/*
 * Response model with two GiftModel lists, read from the gifts and data keys, plus the dft_select
 * integer.
 */
package com.wellara.chorus.gift.model;

import com.google.gson.annotations.SerializedName;
import com.wellara.chorus.model.BaseModel;

import java.util.ArrayList;

public class GiftListModel extends BaseModel {

    private static final long serialVersionUID = 1L;


    @SerializedName("gifts")
    public ArrayList<GiftModel> gifts;
    @SerializedName("data")
    public ArrayList<GiftModel> data;
    @SerializedName("dft_select")
    public int dft_select;

    /**
     * Prints gifts and dft_select only; the data list is left out.
     */
    @Override
    public String toString() {
        return "GiftListModel{" +
                "gifts=" + gifts +
                ", dft_select=" + dft_select +
                '}';
    }
}
