/*
 * Holds a single icon string and can move it either as a Parcelable, through writeToParcel and
 * CREATOR, or by Java serialization.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LiveActiveInfoModel implements Parcelable, Serializable {

    public String icon;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.icon);
    }

    public LiveActiveInfoModel() {
    }

    /**
     * Rebuilds the object from a parcel by reading exactly the one string that writeToParcel
     * wrote, so the two must change together.
     */
    protected LiveActiveInfoModel(Parcel in) {
        this.icon = in.readString();
    }

    public static final Parcelable.Creator<LiveActiveInfoModel> CREATOR = new Parcelable.Creator<LiveActiveInfoModel>() {
        @Override
        public LiveActiveInfoModel createFromParcel(Parcel source) {
            return new LiveActiveInfoModel(source);
        }

        @Override
        public LiveActiveInfoModel[] newArray(int size) {
            return new LiveActiveInfoModel[size];
        }
    };
}
