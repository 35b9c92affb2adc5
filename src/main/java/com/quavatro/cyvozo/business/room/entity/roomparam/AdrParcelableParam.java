/*
 * Wraps an AdrModel address in a Parcelable so it can travel through Android parcels, and
 * toAdrModel converts it back to a model. The nested pladr part is carried as its own Parcelable
 * and is written after the adr string, so it must be read back in that same order.
 */
package com.quavatro.cyvozo.business.room.entity.roomparam;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.common.plugin.model.AdrModel;

/**
 * 地址
 */
public class AdrParcelableParam implements Parcelable {

    public String adr;

    public PladrParcelableParam pladr;

    public AdrParcelableParam(AdrModel adr) {
        // A null model leaves both fields null, and writeToParcel then writes a null string and a
        // null parcelable.
        if(adr == null) return;
        this.adr = adr.adr;
        this.pladr = new PladrParcelableParam(adr.pladr);
    }

    public AdrModel toAdrModel() {
        AdrModel adr = new AdrModel();
        adr.adr = this.adr;
        // pladr is null when this object was built from a null model, so the returned model's
        // pladr is left unset.
        if (pladr != null) {
            adr.pladr = pladr.toPladrModel();
        }

        return adr;
    }

    public static final Creator<AdrParcelableParam> CREATOR = new Creator<AdrParcelableParam>() {
        @Override
        public AdrParcelableParam createFromParcel(Parcel source) {
            return new AdrParcelableParam(source);
        }

        @Override
        public AdrParcelableParam[] newArray(int size) {
            return new AdrParcelableParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adr);
        dest.writeParcelable(pladr, flags);
    }

    protected AdrParcelableParam(Parcel in) {
        adr = in.readString();
        // Must follow the write order: string first, then the nested object, whose class loader is
        // used to find its CREATOR.
        pladr = in.readParcelable(PladrParcelableParam.class.getClassLoader());
    }
}
