/*
 * Holds a user's profile as it arrives from JSON through Gson, where each `@SerializedName` key
 * fills one public field, and carries it between Android components as a `Parcelable`. Parcelling
 * covers only a subset of the fields, and each constructor taking a `Parcel` must read values in
 * exactly the order its `writeToParcel` writes them. The nested `UserAuthExtra`, with its
 * `PortraitAlbum` list, is written into the same parcel. `VerifyInfo` and `HeadFrameInfo` are
 * plain `Serializable` holders kept in lists. Equality and hashing depend on `id` alone.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.common.util.UnicodeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserModel extends BaseModel implements Parcelable {
    /**
     * Android finds this public static `CREATOR` by reflection when unparcelling, so it must keep
     * this name and stay public.
     */
    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
    private static final long serialVersionUID = 1;
    /**
     * With Gson's default naming, fields without an annotation, such as `beliked_num`,
     * `head_frame`, `weight` and `follow_num`, are matched by their own field names.
     */
    @SerializedName("active_value")
    public int activeValue;
    @SerializedName("annual_income")
    public String annualIncome;
    public String appointment;
    @SerializedName("cohabitation_beformarry")
    public String cohabitationBeforeMarry;
    @SerializedName("contribution_value")
    public int contributionValue;
    public long beliked_num;
    @SerializedName("gender")
    public int gender;
    @SerializedName("friendship_url")
    public String friendshipUrl;
    @SerializedName("haveselfcar")
    public String haveSelfCar;
    @SerializedName("haveselfhouse")
    public String haveSelfHouse;
    public ArrayList<HeadFrameInfo> head_frame;
    /**
     * The JSON key `high` fills `height`, so the key and field names differ here.
     */
    @SerializedName("high")
    public String height;
    @SerializedName("id")
    public int id = 0;
    @SerializedName("live_status")
    public String liveStatus;
    @SerializedName("prompt")
    public int prompt;
    @SerializedName("skill_card")
    public SkillCardInfo skillCardInfo;
    @SerializedName("is_stealth")
    public int stealthValue;
    @SerializedName("verify_list")
    public ArrayList<VerifyInfo> verify_list;
    public String weight;
    /**
     * These four start as empty strings, so a model made with the no-argument constructor has
     * non-null values for them.
     */
    @SerializedName("show_uid")
    public String show_uid = "";
    @SerializedName("nick")
    public String nick = "";
    @SerializedName("portrait")
    public String portrait = "";
    @SerializedName("good_id")
    public String good_id = "";
    @SerializedName("location")
    public String location;
    @SerializedName("description")
    public String description;
    @SerializedName("third_platform")
    public String third_platform;
    @SerializedName("rank_veri")
    public int rank_veri;
    @SerializedName("veri_info")
    public String veri_info;
    @SerializedName("level")
    public int level;
    @SerializedName("relation")
    public String relation = "null";
    @SerializedName("isFollowing")
    public boolean isFollowing = false;
    @SerializedName("emotion")
    public String emotion;
    @SerializedName("inke_verify")
    public int inke_verify;
    @SerializedName("hometown")
    public String hometown;
    @SerializedName("verified")
    public String verified;
    @SerializedName("profession")
    public String profession;
    @SerializedName("verified_reason")
    public String verified_reason;
    @SerializedName("birth")
    public String birth;
    @SerializedName("verify_type")
    public String verify_type;
    @SerializedName("verify_info")
    public String verify_info;
    @SerializedName("gmutex")
    public String gmutex;
    @SerializedName("verified_url")
    public String verified_url;
    public String hang_pic;
    @SerializedName("ptr")
    public String ptr;
    public int follow_num;
    public int fans_num;
    @SerializedName("vip_level")
    public int vipLevel;
    public UserAuthExtra verify_extra;
    public String head_frame_url;
    @SerializedName("dy_head_frame_url")
    public String head_frame_dy_url;
    @SerializedName("diy_copywriting_url")
    public String head_frame_dy_diy_url;

    public UserModel() {
    }

    /**
     * Only these three fields are set; the rest keep their initial values, and passing null here
     * replaces the empty-string defaults of `nick` and `portrait`.
     */
    public UserModel(int id, String nick, String portrait) {
        this.id = id;
        this.nick = nick;
        this.portrait = portrait;
    }

    /**
     * Reads in the same order `writeToParcel` writes. Fields never written, such as `verify_list`,
     * `head_frame`, `skillCardInfo`, `weight` and `activeValue`, come back at their Java defaults,
     * so `getSelectedVerifyList` returns null after a round trip.
     */
    protected UserModel(Parcel in) {
        this.id = in.readInt();
        this.show_uid = in.readString();
        this.nick = in.readString();
        this.portrait = in.readString();
        this.good_id = in.readString();
        this.gender = in.readInt();
        this.location = in.readString();
        this.description = in.readString();
        this.third_platform = in.readString();
        this.rank_veri = in.readInt();
        this.veri_info = in.readString();
        this.verified_url = in.readString();
        this.level = in.readInt();
        this.relation = in.readString();
        // Matches the single byte written for `isFollowing`: 1 for true, 0 for false.
        this.isFollowing = in.readByte() != 0;
        this.emotion = in.readString();
        this.inke_verify = in.readInt();
        this.hometown = in.readString();
        this.verified = in.readString();
        this.profession = in.readString();
        this.verified_reason = in.readString();
        this.birth = in.readString();
        this.verify_type = in.readString();
        this.verify_info = in.readString();
        this.gmutex = in.readString();
        this.hang_pic = in.readString();
        this.ptr = in.readString();
        // Uses `UserAuthExtra`'s class loader so the nested parcelable can be found; a null
        // written by `writeParcelable` reads back as null.
        this.verify_extra = in.readParcelable(UserAuthExtra.class.getClassLoader());
        this.head_frame_url = in.readString();
        this.head_frame_dy_url = in.readString();
        this.head_frame_dy_diy_url = in.readString();
        this.beliked_num = in.readLong();
        this.follow_num = in.readInt();
        this.fans_num = in.readInt();
        this.vipLevel = in.readInt();
    }

    /**
     * Passes the raw nick through `UnicodeUtil.sanitize` on every call. The field itself is left
     * unchanged, so direct reads and `toString` still see the raw text.
     */
    public String getNick() {
        return UnicodeUtil.sanitize(this.nick);
    }

    public String getPortrait() {
        return this.portrait;
    }

    /**
     * Prints the raw nick rather than the sanitized one, and leaves out some fields such as
     * `verify_list` and `weight`.
     */
    public String toString() {
        return "UserModel{id=" + this.id + ", show_uid='" + this.show_uid + '\'' + ", nick='" + this.nick + '\'' + ", portrait='" + this.portrait + '\'' + ", gender=" + this.gender + ", location='" + this.location + '\'' + ", description='" + this.description + '\'' + ", third_platform='" + this.third_platform + '\'' + ", rank_veri=" + this.rank_veri + ", veri_info='" + this.veri_info + '\'' + ", level=" + this.level + ", relation='" + this.relation + '\'' + ", isFollowing=" + this.isFollowing + ", emotion='" + this.emotion + '\'' + ", inke_verify=" + this.inke_verify + ", hometown='" + this.hometown + '\'' + ", verified='" + this.verified + '\'' + ", profession='" + this.profession + '\'' + ", verified_reason='" + this.verified_reason + '\'' + ", birth='" + this.birth + '\'' + ", verify_type='" + this.verify_type + '\'' + ", verify_info='" + this.verify_info + '\'' + ", gmutex='" + this.gmutex + '\'' + ", head_frame=" + this.head_frame + ", head_frame_url=" + this.head_frame_url + ", head_frame_dy_url=" + this.head_frame_dy_url + ", head_frame_dy_diy_url=" + this.head_frame_dy_diy_url + ", hang_pic='" + this.hang_pic + '\'' + ", ptr='" + this.ptr + '\'' + ", vipLevel='" + this.vipLevel + '\'' + '}';
    }

    /**
     * Two `UserModel`s are equal exactly when their ids match. Any other object falls through to
     * `BaseModel`'s `equals`.
     */
    public boolean equals(Object o) {
        if (o instanceof UserModel) {
            return this.id == ((UserModel) o).id;
        }
        return super.equals(o);
    }

    /**
     * Returns the id itself, which keeps hashing consistent with the id-only `equals`.
     */
    public int hashCode() {
        return this.id;
    }

    // Takes the part after "&", drops the city suffix, and falls back to a default name
    public String getHomeTownCity(String hometown) {
        // Null or empty input returns the fixed default string at once.
        if (TextUtils.isEmpty(hometown)) {
            return "\u706b\u661f";
        }
        String city = "";
        // Without an "&" the city stays empty and the default is returned below, so plain input
        // like "Beijing" yields the default.
        if (hometown.contains("&")) {
            // Keeps everything from the first "&" on and then removes every "&". For example,
            // "A&B" becomes "&B" and then "B", and "A&B&C" becomes "BC".
            city = hometown.substring(hometown.indexOf("&")).replace("&", "");
        }
        // The check looks only at the last character, but once it matches, every occurrence of
        // that character in the city is removed.
        if (city.endsWith("\u5e02")) {
            city = city.replace("\u5e02", "");
        }
        // Covers input like "A&" or a city made only of the suffix, both of which leave nothing
        // behind.
        if (TextUtils.isEmpty(city)) {
            return "\u706b\u661f";
        }
        return city;
    }

    /**
     * Returns null when the list is null or empty, but an empty list when entries exist and none
     * is selected, so callers must handle both. Selected entries keep their original order.
     */
    public List<VerifyInfo> getSelectedVerifyList() {
        if (CollectionUtils.isEmpty(this.verify_list)) {
            return null;
        }
        List<VerifyInfo> list = new ArrayList<>();
        Iterator<VerifyInfo> it = this.verify_list.iterator();
        while (it.hasNext()) {
            VerifyInfo info = it.next();
            // True only for a non-null entry whose `is_selected` is set.
            if (!(info == null || !info.is_selected)) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Returns the first selected entry in list order, skipping nulls, or null if there is none.
     */
    public UserModel.VerifyInfo getSelectedVerify() {
        if (CollectionUtils.isEmpty(this.verify_list)) {
            return null;
        }
        Iterator<VerifyInfo> it = this.verify_list.iterator();
        while (it.hasNext()) {
            VerifyInfo info = it.next();
            if (info != null && info.is_selected) {
                return info;
            }
        }
        return null;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Any change in order or type here must be mirrored in the `Parcel` constructor above, or
     * every later field reads the wrong bytes.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.show_uid);
        dest.writeString(this.nick);
        dest.writeString(this.portrait);
        dest.writeString(this.good_id);
        dest.writeInt(this.gender);
        dest.writeString(this.location);
        dest.writeString(this.description);
        dest.writeString(this.third_platform);
        dest.writeInt(this.rank_veri);
        dest.writeString(this.veri_info);
        dest.writeString(this.verified_url);
        dest.writeInt(this.level);
        dest.writeString(this.relation);
        dest.writeByte((byte) (this.isFollowing ? 1 : 0));
        dest.writeString(this.emotion);
        dest.writeInt(this.inke_verify);
        dest.writeString(this.hometown);
        dest.writeString(this.verified);
        dest.writeString(this.profession);
        dest.writeString(this.verified_reason);
        dest.writeString(this.birth);
        dest.writeString(this.verify_type);
        dest.writeString(this.verify_info);
        dest.writeString(this.gmutex);
        dest.writeString(this.hang_pic);
        dest.writeString(this.ptr);
        dest.writeParcelable(this.verify_extra, flags);
        dest.writeString(this.head_frame_url);
        dest.writeString(this.head_frame_dy_url);
        dest.writeString(this.head_frame_dy_diy_url);
        dest.writeLong(this.beliked_num);
        dest.writeInt(this.follow_num);
        dest.writeInt(this.fans_num);
        dest.writeInt(this.vipLevel);
    }

    /**
     * Serializable holder for one verification entry in `verify_list`; `is_selected` drives the
     * two selection getters.
     */
    public static class VerifyInfo implements Serializable {
        public int id;
        public String reason;
        public String url;
        public boolean is_selected;
        public String type;
        public String verified_prefix;
        public long expire_at;
        public String expire_at_str;
    }

    /**
     * Serializable holder for one head-frame entry; the `head_frame` list that holds these is not
     * parcelled.
     */
    public static class HeadFrameInfo implements Serializable {
        public int id;
        public String dy_url;
        public String diy_copywriting_url;
        public String name;
        public String url;
        public boolean is_selected;
        public String title;
        public String expire_at_str;
    }

    /**
     * Extra verification data written inside the parent's parcel through `writeParcelable`, along
     * with a typed list of portrait albums.
     */
    public static class UserAuthExtra extends BaseModel implements Parcelable {
        public static final Creator<UserAuthExtra> CREATOR = new Creator<UserAuthExtra>() {
            @Override
            public UserAuthExtra createFromParcel(Parcel source) {
                return new UserAuthExtra(source);
            }

            @Override
            public UserAuthExtra[] newArray(int size) {
                return new UserAuthExtra[size];
            }
        };
        public boolean show;
        public String tips;
        public String nick_extra;
        public String desc_extra;
        public List<PortraitAlbum> portrait_album;

        /**
         * Walks `portrait_album` in order and returns the first album whose type equals the
         * argument. It returns null when the list is null or nothing matches, and relies on each
         * album and its type being non-null.
         */
        public PortraitAlbum getAlbumByType(String type) {
            if (portrait_album != null) {
                for (PortraitAlbum album : portrait_album) {
                    if (album.type.equals(type)) {
                        return album;
                    }
                }
            }
            return null;
        }

        /**
         * Same lookup as `getAlbumByType`, but returns the matching album's `img` instead of the
         * album.
         */
        public String getAlbumImgByType(String type) {
            if (portrait_album != null) {
                for (PortraitAlbum album : portrait_album) {
                    if (album.type.equals(type)) {
                        return album.img;
                    }
                }
            }
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.show ? (byte) 1 : (byte) 0);
            dest.writeString(this.tips);
            dest.writeString(this.nick_extra);
            dest.writeString(this.desc_extra);
            dest.writeList(this.portrait_album);
        }

        public UserAuthExtra() {
        }

        protected UserAuthExtra(Parcel in) {
            this.show = in.readByte() != 0;
            this.tips = in.readString();
            this.nick_extra = in.readString();
            this.desc_extra = in.readString();
            // The list is created before reading because `readList` fills an existing list, so
            // after unparcelling `portrait_album` is never null, even if it was null when written.
            this.portrait_album = new ArrayList();
            in.readList(this.portrait_album, PortraitAlbum.class.getClassLoader());
        }

        /**
         * A single album entry: an image, a status code and the type that the lookups match on.
         */
        public static class PortraitAlbum extends BaseModel implements Parcelable {
            public static final Creator<PortraitAlbum> CREATOR = new Creator<PortraitAlbum>() {
                @Override
                public PortraitAlbum createFromParcel(Parcel source) {
                    return new PortraitAlbum(source);
                }

                @Override
                public PortraitAlbum[] newArray(int size) {
                    return new PortraitAlbum[size];
                }
            };
            public String img;
            public int status;
            public String type;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.img);
                dest.writeInt(this.status);
                dest.writeString(this.type);
            }

            public PortraitAlbum() {
            }

            protected PortraitAlbum(Parcel in) {
                this.img = in.readString();
                this.status = in.readInt();
                this.type = in.readString();
            }
        }
    }
}
