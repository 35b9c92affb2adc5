/*
 * Carries a room background setting (id, name, picture, type, status and preview picture) as a
 * Parcelable. It converts to and from RoomBgInfo on each side of the parcel.
 */
package com.quavatro.cyvozo.business.room.entity.roomparam;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;

public class RoomBgParcelableParam implements Parcelable {

    public int id;
    public String name;
    public String bgPic;
    public int type;
    public int status;
    public String prePic;

    /**
     * A null RoomBgInfo leaves id, type and status at 0 and the three strings null.
     */
    public RoomBgParcelableParam(RoomBgInfo roomBgInfo) {
        if (roomBgInfo == null) {
            return;
        }
        this.id = roomBgInfo.getId();
        this.name = roomBgInfo.getName();
        this.bgPic = roomBgInfo.getBgPic();
        this.type = roomBgInfo.getType();
        this.status = roomBgInfo.getStatus();
        this.prePic = roomBgInfo.getPrePic();
    }

    /**
     * Passes the six fields to RoomBgInfo in constructor order: id, name, bgPic, type, status,
     * prePic.
     */
    public RoomBgInfo toRoomBgInfo() {
        return new RoomBgInfo(this.id, this.name, this.bgPic, this.type, this.status, this.prePic);
    }

    /**
     * Writes the same six fields, in the same order, that the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.bgPic);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeString(this.prePic);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the write order. Swapping two reads of the same type would mix up values without
     * any error.
     */
    protected RoomBgParcelableParam(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.bgPic = in.readString();
        this.type = in.readInt();
        this.status = in.readInt();
        this.prePic = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild the object from a Parcel, including when it is nested
     * inside LiveParcelableParam.
     */
    public static final Parcelable.Creator<RoomBgParcelableParam> CREATOR = new Parcelable.Creator<RoomBgParcelableParam>() {
        @Override
        public RoomBgParcelableParam createFromParcel(Parcel source) {
            return new RoomBgParcelableParam(source);
        }

        @Override
        public RoomBgParcelableParam[] newArray(int size) {
            return new RoomBgParcelableParam[size];
        }
    };
}
