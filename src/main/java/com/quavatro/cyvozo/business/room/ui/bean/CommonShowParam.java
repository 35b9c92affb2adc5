/*
 * Parcelable bundle passed between the image viewer and its caller, carrying the source mode, the
 * item lists, the current index, the pre-selected count, a title, a tag and the watermark.
 * writeToParcel and the Parcel constructor must keep the same field order: three strings, two
 * ints, two lists, then the watermark. Any new field needs the same position in both methods.
 */
package com.quavatro.cyvozo.business.room.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.common.widget.gallery.GalleryMediaItem;

import java.util.ArrayList;
import java.util.List;

public class CommonShowParam implements Parcelable {
    public String source;
    public List<GalleryMediaItem> items;
    public List<GalleryMediaItem> selectedItems;
    public int currentIndex;
    public int preSelectedCount;   //预选了几份
    public String title;
    public String tag;
    /**
     * Text of the watermark drawn on saved pictures in feed mode.
     */
    public String watermark;

    /**
     * With this constructor both lists stay null and the ints stay zero until assigned.
     */
    public CommonShowParam() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.source);
        dest.writeString(this.title);
        dest.writeString(this.tag);
        dest.writeInt(this.currentIndex);
        dest.writeInt(this.preSelectedCount);
        // writeList writes each element through Parcel.writeValue, so GalleryMediaItem has to be a
        // type Parcel can write.
        dest.writeList(this.items);
        dest.writeList(this.selectedItems);
        dest.writeString(this.watermark);
    }

    protected CommonShowParam(Parcel in) {
        this.source = in.readString();
        this.title = in.readString();
        this.tag = in.readString();
        this.currentIndex = in.readInt();
        this.preSelectedCount = in.readInt();
        // The lists are created before reading, so after unparceling they are never null; a list
        // written as null comes back empty.
        this.items = new ArrayList<GalleryMediaItem>();
        in.readList(this.items, GalleryMediaItem.class.getClassLoader());
        this.selectedItems = new ArrayList<GalleryMediaItem>();
        in.readList(this.selectedItems, GalleryMediaItem.class.getClassLoader());
        this.watermark = in.readString();
    }

    /**
     * Required Parcelable factory; the two overrides only delegate to createParam and
     * newParamArray.
     */
    public static final Creator<CommonShowParam> CREATOR = new Creator<CommonShowParam>() {
        public CommonShowParam createParam(Parcel source) {
            return new CommonShowParam(source);
        }

        public CommonShowParam[] newParamArray(int size) {
            return new CommonShowParam[size];
        }

        @Override
        public CommonShowParam[] newArray(int size) {
            return newParamArray(size);
        }

        @Override
        public CommonShowParam createFromParcel(Parcel source) {
            return createParam(source);
        }
    };
}
