/*
 * A parcelable, serializable wrapper around one string, m, which is written and read as the only
 * parcel entry.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PladrModel implements Parcelable, Serializable {
    public static final Creator<PladrModel> CREATOR = new Creator() {
        @Override
        public PladrModel createFromParcel(Parcel parcel) {
            return new PladrModel(parcel);
        }

        @Override
        public PladrModel[] newArray(int i) {
            return new PladrModel[i];
        }
    };
    /**
     * Serializable is needed because AdrModel stores this object with writeSerializable rather
     * than as a Parcelable.
     */
    public String m;

    public PladrModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m);
    }

    protected PladrModel(Parcel in) {
        // Reads back the one string written by writeToParcel; a null value round-trips as null.
        this.m = in.readString();
    }
}
