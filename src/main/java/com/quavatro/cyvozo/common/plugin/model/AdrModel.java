/*
 * A parcelable and serializable holder for a string, an int and a nested PladrModel; writeToParcel
 * and the Parcel constructor must stay in step, writing and reading adr, slt, then pladr.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AdrModel implements Parcelable, Serializable {
    public static final Creator<AdrModel> CREATOR = new Creator() {
        @Override
        public AdrModel createFromParcel(Parcel parcel) {
            return new AdrModel(parcel);
        }

        @Override
        public AdrModel[] newArray(int i) {
            return new AdrModel[i];
        }
    };
    public String adr;
    public PladrModel pladr;
    public int slt;

    public AdrModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.adr);
        dest.writeInt(this.slt);
        // pladr travels through Java serialization rather than its own Parcelable form, so
        // PladrModel must stay Serializable.
        dest.writeSerializable(this.pladr);
    }

    protected AdrModel(Parcel in) {
        this.adr = in.readString();
        this.slt = in.readInt();
        this.pladr = (PladrModel) in.readSerializable();
    }
}
