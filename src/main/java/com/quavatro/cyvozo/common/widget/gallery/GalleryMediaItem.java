package com.quavatro.cyvozo.common.widget.gallery;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A picture or video on the device shown in the gallery grid. Two items are equal when they are
 * the same kind of media at the same path, so a selection that went through a Parcel still matches
 * the grid's items.
 */
public class GalleryMediaItem implements Parcelable {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    public int type;
    /**
     * File path of the media.
     */
    public String picUrl;
    /**
     * Length of a video in milliseconds.
     */
    public long duration;
    /**
     * Set on a video too long to be sent.
     */
    public boolean durationLimit;
    public boolean isSelected;
    /**
     * Set while the item cannot be picked (the grid is full, or a video while pictures are
     * picked).
     */
    public boolean disable;

    public GalleryMediaItem() {
    }

    public GalleryMediaItem(int type, String picUrl) {
        this.type = type;
        this.picUrl = picUrl;
    }

    protected GalleryMediaItem(Parcel in) {
        type = in.readInt();
        picUrl = in.readString();
        duration = in.readLong();
        durationLimit = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        disable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(picUrl);
        dest.writeLong(duration);
        dest.writeByte((byte) (durationLimit ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (disable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GalleryMediaItem> CREATOR = new Creator<GalleryMediaItem>() {
        @Override
        public GalleryMediaItem createFromParcel(Parcel in) {
            return new GalleryMediaItem(in);
        }

        @Override
        public GalleryMediaItem[] newArray(int size) {
            return new GalleryMediaItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GalleryMediaItem)) return false;
        GalleryMediaItem that = (GalleryMediaItem) o;
        return type == that.type && TextUtils.equals(picUrl, that.picUrl);
    }

    @Override
    public int hashCode() {
        return 31 * type + (picUrl != null ? picUrl.hashCode() : 0);
    }
}
