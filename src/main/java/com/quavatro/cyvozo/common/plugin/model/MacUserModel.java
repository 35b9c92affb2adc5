/*
 * Holds a user id and an icon string, and LiveModel carries these through parcels in its mac_uids
 * list. The only constructor declared reads from a Parcel, in the same uid-then-icon order that
 * writeToParcel uses.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class MacUserModel implements Parcelable, ProguardKeep {

    public int uid;

    public String icon;

    /**
     * A change to the field order here must be made in writeToParcel as well, or uid and icon will
     * be read from the wrong positions.
     */
    protected MacUserModel(Parcel in) {
        this.uid = in.readInt();
        this.icon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uid);
        dest.writeString(this.icon);
    }

    public static final Creator<MacUserModel> CREATOR = new Creator<MacUserModel>() {
        @Override
        public MacUserModel createFromParcel(Parcel source) {
            return new MacUserModel(source);
        }

        @Override
        public MacUserModel[] newArray(int size) {
            return new MacUserModel[size];
        }
    };
}
