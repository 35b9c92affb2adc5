/*
 * A parcelable, serializable player card holding a status, a description and three filter items.
 * The parcel layout is status, discrib, then game_area, purpose and dan_grading. This order
 * differs from the field declarations, and writeToParcel and the Parcel constructor must share it.
 * Being Serializable also lets CreatorLiveLabelModel embed the whole card with writeSerializable.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PlayerCardModel implements Parcelable, Serializable {
    public static final Creator<PlayerCardModel> CREATOR = new Creator() {
        @Override
        public PlayerCardModel createFromParcel(Parcel parcel) {
            return new PlayerCardModel(parcel);
        }

        @Override
        public PlayerCardModel[] newArray(int i) {
            return new PlayerCardModel[i];
        }
    };
    public String discrib;
    public GameNearbyFilterItem dan_grading;
    public GameNearbyFilterItem game_area;
    public GameNearbyFilterItem purpose;
    public int status;

    public PlayerCardModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.discrib);
        // Filter items go through Java serialization, so GameNearbyFilterItem must be Serializable
        // for these calls to compile.
        dest.writeSerializable(this.game_area);
        dest.writeSerializable(this.purpose);
        dest.writeSerializable(this.dan_grading);
    }

    protected PlayerCardModel(Parcel in) {
        this.status = in.readInt();
        this.discrib = in.readString();
        this.game_area = (GameNearbyFilterItem) in.readSerializable();
        this.purpose = (GameNearbyFilterItem) in.readSerializable();
        this.dan_grading = (GameNearbyFilterItem) in.readSerializable();
    }
}
