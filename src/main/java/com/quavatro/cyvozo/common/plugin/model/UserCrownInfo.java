/*
 * Holds four strings named light, cl, bg and img and parcels them in that order; CREATOR rebuilds
 * instances through the Parcel constructor.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserCrownInfo extends BaseModel implements Parcelable {
    public String light;
    public String cl;
    public String bg;
    public String img;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.light);
        dest.writeString(this.cl);
        dest.writeString(this.bg);
        dest.writeString(this.img);
    }

    public UserCrownInfo() {
    }

    /**
     * Must read in the same order that writeToParcel writes: light, cl, bg, img. All four are
     * strings, so a mismatch would not fail but would silently swap values between fields.
     */
    protected UserCrownInfo(Parcel in) {
        this.light = in.readString();
        this.cl = in.readString();
        this.bg = in.readString();
        this.img = in.readString();
    }

    public static final Parcelable.Creator<UserCrownInfo> CREATOR = new Parcelable.Creator<UserCrownInfo>() {
        @Override
        public UserCrownInfo createFromParcel(Parcel source) {
            return new UserCrownInfo(source);
        }

        @Override
        public UserCrownInfo[] newArray(int size) {
            return new UserCrownInfo[size];
        }
    };
}
