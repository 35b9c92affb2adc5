/*
 * Parcelable copy of a PladrModel that carries only its single string m, with conversion both ways
 * and parcel read and write for that one field.
 */
package com.quavatro.cyvozo.business.room.entity.roomparam;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.common.plugin.model.PladrModel;

/**
 * 地址
 */
public class PladrParcelableParam implements Parcelable {

    public String m;

    public PladrParcelableParam(PladrModel pladr) {
        // A null model leaves m null, so toPladrModel then returns a new model whose m is null.
        if(pladr == null) return;
        this.m = pladr.m;
    }

    
    public PladrModel toPladrModel(){
        PladrModel pladr = new PladrModel();
        pladr.m = m;
        
        return pladr;
    }

    public static final Creator<PladrParcelableParam> CREATOR = new Creator<PladrParcelableParam>() {
        @Override
        public PladrParcelableParam createFromParcel(Parcel source) {
            return new PladrParcelableParam(source);
        }

        @Override
        public PladrParcelableParam[] newArray(int size) {
            return new PladrParcelableParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m);
    }

    protected PladrParcelableParam(Parcel in) {
        // Reads the one string that writeToParcel writes; any new field must be written and read
        // in the same order.
        m = in.readString();
    }
}
