/*
 * Describes one live room as parsed from server JSON by Gson and passed between screens as a
 * Parcelable. writeToParcel and the Parcel constructor move every instance field declared in this
 * class in one fixed order, so a new field must be added to both at the same position. equals and
 * hashCode switch between identity by room id and identity by creator id, depending on
 * isByFilterCreatorId. A few helpers answer questions about the room: whether it is an audio club,
 * whether the logged-in user created it, and what its share link is once moved onto the H5 host.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LiveModel extends BaseModel implements Parcelable {

    private static final long serialVersionUID = 1L;

    public static final String CHANNEL_LIVE = "public";
    public static final String NORNAL_LIVE = "normal_live"; // 普通直播
    public static final String FRIEND_LIVE = "friendlive"; // 好友直播
    public static final String GAME_KEY = "game";
    public static final String NEWBIE_LIVE = "newbie"; // 新人房
    public static final String AUDIO_LIVE = "audiolive"; // 电台直播
    public static final String AUDIO_CLUB = "residentlive";//语音厅
    public static final int AUDIO_ROOM_ID = 400;
    public static final int AUDIO_CLUB_ROOM_ID = 600;//语音厅
    public int slot;

    @SerializedName("live_new_type")
    public int roomMode;
    @SerializedName("live_game_info")
    public List<RoomGameProperty> gameInfo;
    public String gameInfoStr;

    public UserModel creator;
    /**
     * Starts as an empty string because equals and hashCode call methods on id directly.
     */
    public String id = "";
    public int show_id = 0;
    public String city;
    public String image;
    public String name;
    public int multi; // 是否多人直播
    public int link;  // 单人还是多人连麦
    public int online_users;
    public int status;
    public String stream_addr; // RTMP
    public String sub_live_type;
    public int optimal = 0;
    public int room_id;
    public String publish_addr; // RTMP
    public String share_addr;
    public int top;
    public int pub;
    public int pic;
    public int pub_stat = 1;
    public int nopic_line_color;

    public String rec;
    public String record_url;
    public String buz_url;
    public int record_seconds;
    public String create_time;
    public int group;

    public String distance = ""; // 默认空
    public int position;
    public int rotate; // 0:竖屏，1：横屏
    public int landscape;
    public int tag_id;
    public String token;
    public FromEntity fromEntity;
    public int fromUid;
    public String recommend_reason; //推荐语
    public String live_type; //区分直播类型
    public String tab_key; //区tab key值
    public int ptype; //直播付费类型 0：免费，1：1V1

    /**
     * When this is true and a creator is set, equals and hashCode compare by creator id instead of
     * room id.
     */
    public boolean isByFilterCreatorId = false;

    public ArrayList<Resource> like;// 可能喜欢

    public boolean playPreLive = false;//免费视频 1v1前看别人直播

    public boolean isNull = false;  //标记是否为空，如果为空则回显时，为默认情况


    // 扩展字段
    public int channel_id;
    public String bg_image;
    public String text;
    public String channel_tag;
    public String extend_type;
    public boolean first_create; // 是否是申请后便开启的直播间, 申请后每次进入默认首次进入
    public String share_desc;
    public long sync_key;
    public int bgIndex = -1;
    public boolean isLock = false;
    public boolean isFavorite = false;

    public UserModel share_user;
    public String desc;
    public String color;
    public String new_color;
    public String room_title;
    public String tag_name;
    public String start;
    public String end;
    public String stime;
    public String etime;
    public RoomBgInfo bg;
    public int pk_status;
    public List<MacUserModel> mac_uids;
    public RoomTag room_tag;
    public boolean has_red;
    public String roomToken = "";

    public LiveModel() {
    }

    /**
     * Builds an otherwise default model with only the isNull flag set.
     */
    public LiveModel(boolean isNull) {
        this.isNull = isNull;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, because one mismatch shifts
     * every later value. Nested parcelables load with their own class loaders, booleans come back
     * from single bytes where non-zero means true, and typed lists are rebuilt with each element
     * type's CREATOR.
     */
    protected LiveModel(Parcel in) {
        this.slot = in.readInt();
        this.creator = in.readParcelable(UserModel.class.getClassLoader());
        this.id = in.readString();
        this.show_id = in.readInt();
        this.city = in.readString();
        this.image = in.readString();
        this.name = in.readString();
        this.multi = in.readInt();
        this.link = in.readInt();
        this.online_users = in.readInt();
        this.status = in.readInt();
        this.stream_addr = in.readString();
        this.sub_live_type = in.readString();
        this.optimal = in.readInt();
        this.room_id = in.readInt();
        this.publish_addr = in.readString();
        this.share_addr = in.readString();
        this.top = in.readInt();
        this.pub = in.readInt();
        this.pic = in.readInt();
        this.pub_stat = in.readInt();
        this.nopic_line_color = in.readInt();
        this.rec = in.readString();
        this.record_url = in.readString();
        this.buz_url = in.readString();
        this.record_seconds = in.readInt();
        this.create_time = in.readString();
        this.group = in.readInt();
        this.distance = in.readString();
        this.position = in.readInt();
        this.rotate = in.readInt();
        this.landscape = in.readInt();
        this.tag_id = in.readInt();
        this.token = in.readString();
        this.fromEntity = in.readParcelable(FromEntity.class.getClassLoader());
        this.fromUid = in.readInt();
        this.recommend_reason = in.readString();
        this.live_type = in.readString();
        this.tab_key = in.readString();
        this.ptype = in.readInt();
        this.isByFilterCreatorId = in.readByte() != 0;
        this.like = in.createTypedArrayList(Resource.CREATOR);
        this.playPreLive = in.readByte() != 0;
        this.isNull = in.readByte() != 0;
        this.channel_id = in.readInt();
        this.bg_image = in.readString();
        this.text = in.readString();
        this.channel_tag = in.readString();
        this.extend_type = in.readString();
        this.first_create = in.readByte() != 0;
        this.share_desc = in.readString();
        this.sync_key = in.readLong();
        this.bgIndex = in.readInt();
        this.isLock = in.readByte() != 0;
        this.isFavorite = in.readByte() != 0;
        this.share_user = in.readParcelable(UserModel.class.getClassLoader());
        this.desc = in.readString();
        this.color = in.readString();
        this.new_color = in.readString();
        this.room_title = in.readString();
        this.tag_name = in.readString();
        this.start = in.readString();
        this.end = in.readString();
        this.stime = in.readString();
        this.etime = in.readString();
        this.bg = in.readParcelable(RoomBgInfo.class.getClassLoader());
        this.pk_status = in.readInt();
        // roomMode, gameInfo and gameInfoStr are read near the end of the stream rather than at
        // their declaration position, which matches where writeToParcel puts them.
        this.roomMode = in.readInt();
        this.gameInfo = in.createTypedArrayList(RoomGameProperty.CREATOR);
        this.gameInfoStr = in.readString();
        this.mac_uids = in.createTypedArrayList(MacUserModel.CREATOR);
        this.room_tag = in.readParcelable(RoomTag.class.getClassLoader());
        this.has_red = in.readByte() != 0;
        this.roomToken = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (!(o instanceof LiveModel)) {
            return false;
        }

        // In creator mode only the creator ids are compared, so two rooms with ids "a" and "b" and
        // the same creator id are equal, and a set of them keeps one entry per creator.
        if (isByFilterCreatorId && this.creator != null) {
            return ((LiveModel) o).creator != null && this.creator.id == ((LiveModel) o).creator.id;
        }
        // Otherwise two models are equal when their id strings are equal, so a model and its
        // parcel copy compare equal.
        return this.id.equals(((LiveModel) o).id);
    }

    @Override
    public int hashCode() {
        // Uses the creator id as the hash when the flag is set and a creator exists. Otherwise it
        // falls back to the room id hash.
        if (isByFilterCreatorId && this.creator != null) {
            return this.creator.id;
        }

        return this.id.hashCode();
    }

    /**
     * 语音厅
     */
    public boolean isAudioClub() {
        // A null or empty live_type means not an audio club; otherwise live_type must equal
        // AUDIO_CLUB exactly, case included.
        if (TextUtils.isEmpty(live_type)) return false;
        return TextUtils.equals(AUDIO_CLUB, live_type);
    }

    public boolean isCreator() {
        // Without a creator the result is false; with one, the user must be logged in and the
        // creator id must equal the current uid.
        if (creator == null) return false;
        return UserManager.getInstance().isLogin() && this.creator.id == UserManager.getInstance().getUid();
    }

    public String getShareAddrUrl() {
        if (!TextUtils.isEmpty(share_addr)) {
            // The pattern, anchored at the start, matches an optional http or https scheme, then
            // dot-separated host labels of up to 63 characters, then a top-level part of 2 to 6
            // letters. For a value made of scheme, host and path, the scheme and host are replaced
            // by the resolved H5_HOST and the path is kept; a value with no such leading host
            // comes back unchanged.
            Pattern pattern = Pattern.compile("^((http://)|(https://))?([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,6}");
            // replaceAll reads $ and backslash in the replacement as group references and escapes,
            // so the resolved host is inserted as a replacement pattern, not as literal text.
            return pattern.matcher(share_addr).replaceAll(UrlHostResolver.resolveUrl("H5_HOST"));
        } else {
            // Null and empty values are returned as they are.
            return share_addr;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.slot);
        dest.writeParcelable(this.creator, flags);
        dest.writeString(this.id);
        dest.writeInt(this.show_id);
        dest.writeString(this.city);
        dest.writeString(this.image);
        dest.writeString(this.name);
        dest.writeInt(this.multi);
        dest.writeInt(this.link);
        dest.writeInt(this.online_users);
        dest.writeInt(this.status);
        dest.writeString(this.stream_addr);
        dest.writeString(this.sub_live_type);
        dest.writeInt(this.optimal);
        dest.writeInt(this.room_id);
        dest.writeString(this.publish_addr);
        dest.writeString(this.share_addr);
        dest.writeInt(this.top);
        dest.writeInt(this.pub);
        dest.writeInt(this.pic);
        dest.writeInt(this.pub_stat);
        dest.writeInt(this.nopic_line_color);
        dest.writeString(this.rec);
        dest.writeString(this.record_url);
        dest.writeString(this.buz_url);
        dest.writeInt(this.record_seconds);
        dest.writeString(this.create_time);
        dest.writeInt(this.group);
        dest.writeString(this.distance);
        dest.writeInt(this.position);
        dest.writeInt(this.rotate);
        dest.writeInt(this.landscape);
        dest.writeInt(this.tag_id);
        dest.writeString(this.token);
        dest.writeParcelable(this.fromEntity, flags);
        dest.writeInt(this.fromUid);
        dest.writeString(this.recommend_reason);
        dest.writeString(this.live_type);
        dest.writeString(this.tab_key);
        dest.writeInt(this.ptype);
        dest.writeByte(this.isByFilterCreatorId ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.like);
        dest.writeByte(this.playPreLive ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNull ? (byte) 1 : (byte) 0);
        dest.writeInt(this.channel_id);
        dest.writeString(this.bg_image);
        dest.writeString(this.text);
        dest.writeString(this.channel_tag);
        dest.writeString(this.extend_type);
        dest.writeByte(this.first_create ? (byte) 1 : (byte) 0);
        dest.writeString(this.share_desc);
        dest.writeLong(this.sync_key);
        dest.writeInt(this.bgIndex);
        dest.writeByte(this.isLock ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.share_user, flags);
        dest.writeString(this.desc);
        dest.writeString(this.color);
        dest.writeString(this.new_color);
        dest.writeString(this.room_title);
        dest.writeString(this.tag_name);
        dest.writeString(this.start);
        dest.writeString(this.end);
        dest.writeString(this.stime);
        dest.writeString(this.etime);
        dest.writeParcelable(this.bg, flags);
        dest.writeInt(this.pk_status);
        dest.writeInt(this.roomMode);
        dest.writeTypedList(this.gameInfo);
        dest.writeString(this.gameInfoStr);
        dest.writeTypedList(this.mac_uids);
        dest.writeParcelable(this.room_tag, flags);
        dest.writeByte(this.has_red ? (byte) 1 : (byte) 0);
        dest.writeString(this.roomToken);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android's Parcel uses CREATOR to rebuild LiveModel instances and arrays; it hands each
     * parcel to the protected Parcel constructor.
     */
    public static final Creator<LiveModel> CREATOR = new Creator<LiveModel>() {
        @Override
        public LiveModel createFromParcel(Parcel source) {
            return new LiveModel(source);
        }

        @Override
        public LiveModel[] newArray(int size) {
            return new LiveModel[size];
        }
    };
}
