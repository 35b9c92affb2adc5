/*
 * Holds a room tag's id and name plus a long timestamp that Gson fills from the JSON key ip, and
 * carries them through parcels inside LiveModel.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class RoomTag implements Parcelable, ProguardKeep {

    public int id;
    public String name;
    @SerializedName("ip")
    public long timestamp;

    public RoomTag() {

    }

    /**
     * Sets all three fields directly, for building a tag in code instead of parsing it.
     */
    public RoomTag(int id, String name, long timestamp) {
        this.id = id;
        this.name = name;
        this.timestamp = timestamp;
    }

    /**
     * Reads id, name and timestamp in the order writeToParcel writes them; timestamp is read and
     * written as a long, so changing its type means changing both calls.
     */
    protected RoomTag(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeLong(this.timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RoomTag> CREATOR = new Creator<RoomTag>() {
        @Override
        public RoomTag createFromParcel(Parcel source) {
            return new RoomTag(source);
        }

        @Override
        public RoomTag[] newArray(int size) {
            return new RoomTag[size];
        }
    };
}
