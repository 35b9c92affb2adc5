/*
 * Holds an int id and three strings (background_color, font_color, hang_pic) and parcels them.
 * writeToParcel and the Parcel constructor form the round trip that CREATOR drives.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PrettyNumberModel extends BaseModel implements Parcelable {

    public int id;
    public String background_color;
    public String font_color;
    public String hang_pic;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.background_color);
        dest.writeString(this.font_color);
        dest.writeString(this.hang_pic);
    }

    public PrettyNumberModel() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: the int first, then the three
     * strings. Reordering either side alone would shift values into the wrong fields; for example,
     * font_color would receive the background color.
     */
    protected PrettyNumberModel(Parcel in) {
        this.id = in.readInt();
        this.background_color = in.readString();
        this.font_color = in.readString();
        this.hang_pic = in.readString();
    }

    public static final Parcelable.Creator<PrettyNumberModel> CREATOR = new Parcelable.Creator<PrettyNumberModel>() {
        @Override
        public PrettyNumberModel createFromParcel(Parcel source) {
            return new PrettyNumberModel(source);
        }

        @Override
        public PrettyNumberModel[] newArray(int size) {
            return new PrettyNumberModel[size];
        }
    };
}
