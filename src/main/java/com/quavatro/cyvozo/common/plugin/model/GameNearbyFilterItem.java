/*
 * Carries two string keys for a nearby-game filter, so it can pass between Android components as a
 * Parcelable or go through Java serialization.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class GameNearbyFilterItem implements Parcelable, Serializable {

    public String key_code;

    public String card_key;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key_code);
        dest.writeString(this.card_key);
    }

    public GameNearbyFilterItem() {
    }

    protected GameNearbyFilterItem(Parcel in) {
        this.key_code = in.readString();
        this.card_key = in.readString();
    }

    public static final Creator<GameNearbyFilterItem> CREATOR = new Creator<GameNearbyFilterItem>() {
        @Override
        public GameNearbyFilterItem createFromParcel(Parcel source) {
            return new GameNearbyFilterItem(source);
        }

        @Override
        public GameNearbyFilterItem[] newArray(int size) {
            return new GameNearbyFilterItem[size];
        }
    };
}
