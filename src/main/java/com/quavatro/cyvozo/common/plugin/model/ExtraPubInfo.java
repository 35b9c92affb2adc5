/*
 * A parcelable model for a channel summary made of portraits, an online count, a channel name,
 * text and a background colour. The fields are written and read in the order portraits,
 * online_nums, channel_name, text, bg_color, which differs from their declaration order. The two
 * methods must keep matching.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExtraPubInfo extends BaseModel implements Parcelable {
    public static final Creator<ExtraPubInfo> CREATOR = new Creator() {
        @Override
        public ExtraPubInfo createFromParcel(Parcel parcel) {
            return new ExtraPubInfo(parcel);
        }

        @Override
        public ExtraPubInfo[] newArray(int i) {
            return new ExtraPubInfo[i];
        }
    };
    public String bg_color;
    public String channel_name;
    public int online_nums;
    public ArrayList<String> portraits;
    public String text;

    public ExtraPubInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.portraits);
        dest.writeInt(this.online_nums);
        dest.writeString(this.channel_name);
        dest.writeString(this.text);
        dest.writeString(this.bg_color);
    }

    protected ExtraPubInfo(Parcel in) {
        // createStringArrayList yields null when a null list was written, so portraits can be null
        // after unparceling.
        this.portraits = in.createStringArrayList();
        this.online_nums = in.readInt();
        this.channel_name = in.readString();
        this.text = in.readString();
        this.bg_color = in.readString();
    }
}
