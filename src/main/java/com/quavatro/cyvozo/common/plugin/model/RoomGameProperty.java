/*
 * Models one configurable option group for a room game, parsed from server JSON, with a list of
 * selectable PropertyItem entries. Selection state lives in each item's selected flag:
 * selectedClear resets it, getSelectedItems and isItemsSelected read it, and isSingleChoice
 * reports whether the group takes a single choice. Two properties count as the same when their
 * titles match and their parent ids match, with null and empty parent ids treated alike. Both
 * classes cross components as Parcelables, but item selection and share contents do not survive
 * that trip.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;
import java.util.List;

/**
 * <br> Description: 房间配置参数（接口返回的配置参数）
 * <p>
 * <br>
 */
public class RoomGameProperty implements Parcelable, ProguardKeep {
    /**
     * 标题
     */
    @SerializedName("name")
    public String title;

    /**
     * 关联id
     */
    @SerializedName("parent_id")
    public String parentId;

    /**
     * 最多选中个数
     */
    @SerializedName("maximum")
    public int maxSelectNum;

    /**
     * 选择类型
     */
    @SerializedName("type")
    public int selectMode;

    /**
     * 数据
     */
    @SerializedName("item")
    public List<PropertyItem> items;

    /**
     * @return 是否为单选模式
     */
    public boolean isSingleChoice() {
        // Type values 0 and 1 both count as single choice; any other value returns false.
        return selectMode == 1 || selectMode == 0;
    }

    /**
     * 选中项清空
     */
    public void selectedClear() {
        // A null item list leaves nothing to clear; otherwise every item's flag is set to false in
        // place.
        if (items == null) return;

        for (PropertyItem item : items) {
            item.selected = false;
        }
    }

    public boolean isItemsSelected() {
        // Builds the full selected list only to test whether it is empty, which costs one pass
        // over items.
        return !getSelectedItems().isEmpty();
    }

    public List<PropertyItem> getSelectedItems() {
        // Returns a new list on each call, empty when items is null, holding the selected items in
        // their original order; changing it does not change items.
        List<PropertyItem> selected = new ArrayList<>();
        if (items == null) {
            return selected;
        }

        for (PropertyItem item : items) {
            if (item.selected) {
                selected.add(item);
            }
        }
        return selected;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        RoomGameProperty property = (RoomGameProperty) o;

        // isSameParent treats null and empty parent ids as equal, so a property with parentId null
        // equals one with parentId "" when their titles agree.
        return TextUtils.equals(title, property.title) && isSameParent(parentId, property.parentId);
    }

    @Override
    public int hashCode() {
        // Matches equals: an empty parentId adds 0 just as null does, so both of those properties
        // hash to 31 times the title hash and equal objects keep equal hashes.
        int result = title == null ? 0 : title.hashCode();
        result = 31 * result + (TextUtils.isEmpty(parentId) ? 0 : parentId.hashCode());
        return result;
    }

    private static boolean isSameParent(String parentId1, String parentId2) {
        // True when both ids are null or empty, or when they are identical strings.
        return (TextUtils.isEmpty(parentId1) && TextUtils.isEmpty(parentId2)) || TextUtils.equals(parentId1, parentId2);
    }

    public RoomGameProperty() {

    }

    protected RoomGameProperty(Parcel in) {
        // Reads title, selectMode, maxSelectNum, parentId and items in the order writeToParcel
        // writes them, which differs from the order the fields are declared in.
        this.title = in.readString();
        this.selectMode = in.readInt();
        this.maxSelectNum = in.readInt();
        this.parentId = in.readString();
        this.items = in.createTypedArrayList(PropertyItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.selectMode);
        dest.writeInt(this.maxSelectNum);
        dest.writeString(this.parentId);
        dest.writeTypedList(this.items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RoomGameProperty> CREATOR = new Creator<RoomGameProperty>() {
        @Override
        public RoomGameProperty createFromParcel(Parcel source) {
            return new RoomGameProperty(source);
        }

        @Override
        public RoomGameProperty[] newArray(int size) {
            return new RoomGameProperty[size];
        }
    };

    /**
     * One selectable entry in a property group, filled from the JSON keys item_id, name, logo,
     * label_id and content.
     */
    public static class PropertyItem implements Parcelable, ProguardKeep {

        @SerializedName("item_id")
        public String id;

        /**
         * 标题
         */
        @SerializedName("name")
        public String name;

        @SerializedName("logo")
        public String iconUrl;

        @SerializedName("label_id")
        public int labelId;

        @SerializedName("content")
        public List<String> shareContents;

        @Expose(serialize = false)
        public boolean selected;

        /**
         * Only id, name, iconUrl and labelId are read, in the order writeToParcel writes them, so
         * shareContents is null after a parcel round trip.
         */
        protected PropertyItem(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.iconUrl = in.readString();
            this.labelId = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeString(this.iconUrl);
            dest.writeInt(this.labelId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PropertyItem> CREATOR = new Creator<PropertyItem>() {
            @Override
            public PropertyItem createFromParcel(Parcel source) {
                return new PropertyItem(source);
            }

            @Override
            public PropertyItem[] newArray(int size) {
                return new PropertyItem[size];
            }
        };
    }
}
