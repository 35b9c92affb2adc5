/*
 * Pairs an int id with an icon string, filled from the JSON keys id and icon, and is carried in
 * LiveModel's like list. It can cross Android components as a Parcelable or be written with Java
 * serialization.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Resource implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public int id;

    @SerializedName("icon")
    public String icon;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id and then icon, the order the Parcel constructor below reads them in.
        dest.writeInt(this.id);
        dest.writeString(this.icon);
    }

    public Resource() {
    }

    protected Resource(Parcel in) {
        this.id = in.readInt();
        this.icon = in.readString();
    }

    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel source) {
            return new Resource(source);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
