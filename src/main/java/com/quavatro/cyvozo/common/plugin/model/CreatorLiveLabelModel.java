/*
 * A data model for a live label card that can be passed as a Parcelable or stored through Java
 * serialization. writeToParcel writes the twelve fields in one fixed order and the Parcel
 * constructor reads them back in that same order. Any field that is added, removed or reordered
 * must change in both places together, or later reads pick up the wrong values. The nested label
 * items and the user card travel as Serializable objects inside the parcel.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreatorLiveLabelModel implements Parcelable, Serializable {
    public static final Creator<CreatorLiveLabelModel> CREATOR = new Creator() {
        @Override
        public CreatorLiveLabelModel createFromParcel(Parcel parcel) {
            return new CreatorLiveLabelModel(parcel);
        }

        @Override
        public CreatorLiveLabelModel[] newArray(int i) {
            return new CreatorLiveLabelModel[i];
        }
    };
    public String cover;
    public List<CreatorLiveLabelItem> label;
    public String mark_bg;
    public String mark_title;
    public int g_tag;
    public PlayerCardModel user_card;
    public long in_ticket;
    public String live_event;
    public float score;
    public String square_mark_bg;
    public String square_mark_title;
    public int medal_id;

    public CreatorLiveLabelModel() {
    }

    protected CreatorLiveLabelModel(Parcel in) {
        this.cover = in.readString();
        // readList appends into an existing list, so one is created first; a label written as null
        // therefore comes back as an empty list, not null.
        this.label = new ArrayList();
        in.readList(this.label, CreatorLiveLabelItem.class.getClassLoader());
        this.mark_bg = in.readString();
        this.mark_title = in.readString();
        this.g_tag = in.readInt();
        this.user_card = (PlayerCardModel) in.readSerializable();
        this.in_ticket = in.readLong();
        this.live_event = in.readString();
        this.score = in.readFloat();
        this.square_mark_bg = in.readString();
        this.square_mark_title = in.readString();
        this.medal_id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cover);
        // The items are only Serializable, so writeList stores each one through Java
        // serialization.
        dest.writeList(this.label);
        dest.writeString(this.mark_bg);
        dest.writeString(this.mark_title);
        dest.writeInt(this.g_tag);
        // user_card is written as a Serializable, matching the cast made when it is read back.
        dest.writeSerializable(this.user_card);
        dest.writeLong(this.in_ticket);
        dest.writeString(this.live_event);
        dest.writeFloat(this.score);
        dest.writeString(this.square_mark_bg);
        dest.writeString(this.square_mark_title);
        dest.writeInt(this.medal_id);
    }

    public static class CreatorLiveLabelItem implements Serializable {
        public int[] cl;
        public String tab_key;
        public String tab_name;
    }
}
