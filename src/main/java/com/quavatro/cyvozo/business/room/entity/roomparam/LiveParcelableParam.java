/*
 * Lets a LiveModel travel between Android components as a Parcelable. The LiveModel constructor
 * copies fields in and wraps the creator and background in their own parcelable forms.
 * writeToParcel and the Parcel constructor then carry the fields across in one fixed order, and
 * toLiveModel turns the result back. Adding a field means changing all four places. The write and
 * read order must stay identical, or every later field is read as the wrong value.
 */
package com.quavatro.cyvozo.business.room.entity.roomparam;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.plugin.model.FromEntity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;
import com.quavatro.cyvozo.common.plugin.model.RoomGameProperty;
import com.quavatro.cyvozo.common.plugin.model.RoomTag;

import java.util.List;

public class LiveParcelableParam implements Parcelable {
    public int slot;
    public UserParcelableParam creator;
    /**
     * Defaults to "" and keeps that value when the constructor gets a null LiveModel.
     */
    public String id = "";
    public int show_id = 0;
    public String city;
    public String image;
    public String name;
    public int multi;
    public int online_users;
    public int status;
    public String stream_addr;
    /**
     * Defaults to 0, unlike LiveNowPublishModel.optimal, which defaults to 1.
     */
    public int optimal = 0; // 是否最优
    public int room_id;

    public String publish_addr;
    public String share_addr;    //分享地址

    public int top;
    public int pub;
    public int pic; // 是否有推荐图

    public int pub_stat;
    public String rec;//主播录播地址
    public String record_url;//录播信息
    public String buz_url;//录播主播的秀场地址

    public int record_seconds;//录播的秒数
    public String create_time;//发布的创建时间

    public int group;
    public String distance;     //距离
    public int position;       //位置
    /**
     * specSearchType and specSearchKeyword go through the parcel but are not copied from or into
     * LiveModel. They keep their values only across a parcel round trip of this object.
     */
    public int specSearchType; //特殊搜索类型
    public String specSearchKeyword;  //特殊搜索时，关键字

    public FromEntity fromEntity;
    public int rotate;
    public int landscape; // 直播间的横竖屏方向
    public String live_type;
    public String tab_key; //tab的key
    public int ptype;
    public String sub_live_type;

    public int link;               // 连麦类型

    public String token;
    public int channel_id; //三方渠道id
    public boolean isLock = false;// 是否是私密直播间
    public RoomBgParcelableParam bg; // 直播间背景图配置


    public int fromUid;//邀请我进这个房间的人uid

    /**
     * These annotations only take effect when Gson maps this class. Parcel transport ignores them.
     */
    @SerializedName("live_new_type")
    public int roomMode;
    @SerializedName("live_game_info")
    public List<RoomGameProperty> gameInfo; // 游戏直播间游戏参数信息
    public String gameInfoStr;// 游戏直播间游戏参数信息

    public RoomTag room_tag;//房间标签
    public String roomToken;

    /**
     * Holds a colour resource id as the default. The LiveModel constructor and the parcel
     * overwrite it.
     */
    public int nopic_line_color = R.color.inke_color_73;//无推荐图时，蒙版的色值

    /**
     * Rebuilds the object in the same sequence that writeToParcel writes. For example,
     * nopic_line_color is read right after pub_stat, to match the write order. Moving one read
     * shifts every value after it.
     */
    protected LiveParcelableParam(Parcel in) {
        this.slot = in.readInt();
        this.creator = in.readParcelable(UserParcelableParam.class.getClassLoader());
        this.id = in.readString();
        this.show_id = in.readInt();
        this.city = in.readString();
        this.image = in.readString();
        this.name = in.readString();
        this.multi = in.readInt();
        this.online_users = in.readInt();
        this.status = in.readInt();
        this.stream_addr = in.readString();
        this.optimal = in.readInt();
        this.room_id = in.readInt();
        this.publish_addr = in.readString();
        this.share_addr = in.readString();
        this.top = in.readInt();
        this.pub = in.readInt();
        this.pic = in.readInt();
        this.pub_stat = in.readInt();
        // Read here, between pub_stat and rec, because that is where writeToParcel puts it, not in
        // field declaration order.
        this.nopic_line_color = in.readInt();
        this.rec = in.readString();
        this.record_url = in.readString();
        this.buz_url = in.readString();
        this.record_seconds = in.readInt();
        this.create_time = in.readString();
        this.group = in.readInt();
        this.distance = in.readString();
        this.position = in.readInt();
        this.specSearchType = in.readInt();
        this.specSearchKeyword = in.readString();

        // Nested parcelables need a class loader so their CREATOR can be found while the parcel is
        // read.
        this.fromEntity = in.readParcelable(FromEntity.class.getClassLoader());
        this.rotate = in.readInt();
        this.landscape = in.readInt();
        this.live_type = in.readString();
        this.tab_key = in.readString();
        this.ptype = in.readInt();
        this.link = in.readInt();
        this.token = in.readString();
        this.channel_id = in.readInt();
        // extend_type is declared after this constructor, but in the parcel it sits between
        // channel_id and sub_live_type.
        this.extend_type = in.readString();
        this.sub_live_type = in.readString();
        // A boolean travels as one byte; any nonzero value reads back as true.
        this.isLock = in.readByte() != 0;
        this.bg = in.readParcelable(RoomBgInfo.class.getClassLoader());
        this.fromUid = in.readInt();
        this.roomMode = in.readInt();
        // Reads the list that writeTypedList writes. A null list is written as a length of -1 and
        // comes back as null.
        this.gameInfo = in.createTypedArrayList(RoomGameProperty.CREATOR);
        this.gameInfoStr = in.readString();
        this.room_tag = in.readParcelable(RoomTag.class.getClassLoader());
        this.roomToken = in.readString();
    }

    /**
     * Part of the parcel and of both LiveModel conversions, even though it is declared below the
     * Parcel constructor.
     */
    public String extend_type;

    /**
     * Copies LiveModel field by field. A null live returns early, so creator and bg stay null and
     * the other fields keep their defaults.
     */
    public LiveParcelableParam(LiveModel live) {
        if (live == null) {
            return;
        }
        this.slot = live.slot;
        // Wrapped in UserParcelableParam so the creator can be written with writeParcelable.
        this.creator = new UserParcelableParam(live.creator);
        this.id = live.id;
        this.show_id = live.show_id;
        this.city = live.city;
        this.image = live.image;
        this.name = live.name;
        this.multi = live.multi;
        this.online_users = live.online_users;
        this.status = live.status;
        this.stream_addr = live.stream_addr;
        this.optimal = live.optimal;
        this.room_id = live.room_id;
        this.publish_addr = live.publish_addr;
        this.share_addr = live.share_addr;
        this.top = live.top;
        this.pub = live.pub;
        this.pic = live.pic;
        this.pub_stat = live.pub_stat;
        this.nopic_line_color = live.nopic_line_color;
        this.rec = live.rec;
        this.record_url = live.record_url;
        this.buz_url = live.buz_url;
        this.record_seconds = live.record_seconds;
        this.create_time = live.create_time;
        this.group = live.group;
        this.distance = live.distance;
        this.position = live.position;
        // fromEntity, gameInfo and room_tag are assigned by reference. This object and the source
        // LiveModel share them.
        this.fromEntity = live.fromEntity;

        this.rotate = live.rotate;
        this.landscape = live.landscape;
        this.live_type = live.live_type;
        this.tab_key = live.tab_key;
        this.link = live.link;
        this.ptype = live.ptype;
        this.token = live.token;
        this.channel_id = live.channel_id;
        this.extend_type = live.extend_type;
        this.sub_live_type = live.sub_live_type;
        this.isLock = live.isLock;
        // Always builds a RoomBgParcelableParam, even when live.bg is null. In that case its
        // fields stay 0 and null, and toLiveModel later turns it into a RoomBgInfo with those
        // values rather than null.
        this.bg = new RoomBgParcelableParam(live.bg);
        this.fromUid = live.fromUid;
        this.roomMode = live.roomMode;

        this.gameInfo = live.gameInfo;
        this.gameInfoStr = live.gameInfoStr;
        this.room_tag = live.room_tag;

        this.roomToken = live.roomToken;
    }

    /**
     * Builds a new LiveModel from the stored fields. The creator and the background are converted
     * back only when present. Otherwise the new LiveModel keeps its own values for them.
     */
    public LiveModel toLiveModel() {
        LiveModel liveModel = new LiveModel();
        liveModel.slot = this.slot;
        if (this.creator != null) {
            liveModel.creator = this.creator.toUserModel();
        }
        liveModel.id = this.id;
        liveModel.show_id = this.show_id;
        liveModel.city = this.city;
        liveModel.image = this.image;
        liveModel.name = this.name;
        liveModel.multi = this.multi;
        liveModel.online_users = this.online_users;
        liveModel.status = this.status;
        liveModel.stream_addr = this.stream_addr;
        liveModel.optimal = this.optimal;
        liveModel.room_id = this.room_id;

        liveModel.publish_addr = this.publish_addr;
        liveModel.share_addr = this.share_addr;
        liveModel.top = this.top;
        liveModel.pub = this.pub;
        liveModel.pic = this.pic;
        liveModel.pub_stat = this.pub_stat;
        liveModel.nopic_line_color = this.nopic_line_color;
        liveModel.rec = this.rec;
        liveModel.record_url = this.record_url;
        liveModel.buz_url = this.buz_url;
        liveModel.record_seconds = this.record_seconds;
        liveModel.create_time = this.create_time;
        liveModel.group = this.group;
        liveModel.distance = this.distance;
        liveModel.position = this.position;
        liveModel.fromEntity = this.fromEntity;
        liveModel.rotate = this.rotate;
        liveModel.landscape = this.landscape;

        liveModel.live_type = this.live_type;

        liveModel.tab_key = this.tab_key;

        liveModel.link = this.link;
        liveModel.ptype = this.ptype;
        liveModel.token = this.token;
        liveModel.channel_id = this.channel_id;
        liveModel.extend_type = this.extend_type;
        liveModel.sub_live_type = this.sub_live_type;
        // Plain assignment with no null checks. gameInfo, fromEntity and room_tag are handed over
        // as shared references.
        liveModel.isLock = isLock;
        if (this.bg != null) {
            liveModel.bg = this.bg.toRoomBgInfo();
        }
        liveModel.fromUid = this.fromUid;
        liveModel.roomMode = roomMode;
        liveModel.gameInfo = this.gameInfo;
        liveModel.gameInfoStr = this.gameInfoStr;
        liveModel.room_tag = this.room_tag;
        liveModel.roomToken = this.roomToken;
        return liveModel;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them. Adding or moving a write
     * needs the same change there.
     */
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
        dest.writeInt(this.online_users);
        dest.writeInt(this.status);
        dest.writeString(this.stream_addr);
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
        dest.writeInt(this.specSearchType);
        dest.writeString(this.specSearchKeyword);

        dest.writeParcelable(this.fromEntity, flags);
        dest.writeInt(this.rotate);
        dest.writeInt(this.landscape);
        dest.writeString(this.live_type);
        dest.writeString(this.tab_key);
        dest.writeInt(this.ptype);
        dest.writeInt(this.link);
        dest.writeString(this.token);
        dest.writeInt(this.channel_id);
        dest.writeString(this.extend_type);
        dest.writeString(this.sub_live_type);
        // Writes 1 for true and 0 for false, to match the readByte() != 0 check on the read side.
        dest.writeByte(this.isLock ? (byte) 1 : (byte) 0);

        dest.writeParcelable(this.bg, flags);
        dest.writeInt(this.fromUid);
        dest.writeInt(this.roomMode);
        // writeTypedList writes a count and then each element through its own writeToParcel. A
        // null list writes -1.
        dest.writeTypedList(this.gameInfo);
        dest.writeString(this.gameInfoStr);
        dest.writeParcelable(this.room_tag, flags);
        dest.writeString(this.roomToken);
    }

    /**
     * Android calls createFromParcel to rebuild the object, so the field must be public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<LiveParcelableParam> CREATOR = new Parcelable.Creator<LiveParcelableParam>() {
        @Override
        public LiveParcelableParam createFromParcel(Parcel source) {
            return new LiveParcelableParam(source);
        }

        // Returns an array of nulls that the framework fills.
        @Override
        public LiveParcelableParam[] newArray(int size) {
            return new LiveParcelableParam[size];
        }
    };
}
