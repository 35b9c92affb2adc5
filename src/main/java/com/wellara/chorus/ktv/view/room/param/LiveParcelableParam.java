/*
 * Carries a LiveModel across a Bundle or Intent as a Parcelable. One constructor copies the
 * model's fields under camelCase names, writeToParcel flattens them, and the Parcel constructor,
 * reached through CREATOR, reads them back in the identical order. The read and write sequences
 * must stay aligned field for field and type for type, because a Parcel stores no field names and
 * one mismatch shifts every later value. The creator user travels as a nested UserParcelableParam,
 * and KtvRoomActivity reverses the copy to rebuild a LiveModel.
 */
package com.wellara.chorus.ktv.view.room.param;

import android.os.Parcel;
import android.os.Parcelable;

import com.wellara.chorus.ktv.model.LiveModel;

public class LiveParcelableParam implements Parcelable{
    public int slot;
    /**
     * Set to a UserParcelableParam even when the model's creator is null; it can be null only
     * after the no-argument constructor or when a null creator was parceled.
     */
    public UserParcelableParam creator;
    public String defaultText = "";  //默认值   没有实例化
    public String city;
    public String image;
    public String name;
    public int multi;
    public int onlineUsers;
    public int status;
    public String streamAddr;
    public int optimal;
    public String roomId;
    public String publishAddr;
    public String shareAddr;
    public int top;
    public int pub;
    public int pic;
    public int pubStat;
    public String rec;
    public String recordUrl;
    public String buzUrl;
    public int recordSeconds;
    public String createTime;
    public int group;
    public String distance;
    public int position;
    public String source;
    /**
     * spareCount and spareText are never filled from a LiveModel. They default to 0 and null and
     * still occupy their positions in the parcel.
     */
    public int spareCount;
    public String spareText;
    public String logFrom;
    public int rotate;
    public int landscape;
    public String liveType;
    public String tabKey;
    public int link;
    public int ptype;
    public String token;
    public int channelId;
    public String extendType;
    public String friendRandId;
    public String subLiveType;

    /**
     * Leaves every field at its default, with creator null.
     */
    public LiveParcelableParam() {
    }

    public LiveParcelableParam(LiveModel liveModel){
        // A null model leaves the same defaults as the no-argument constructor.
        if(null==liveModel){
            return;
        }
        this.slot=liveModel.slot;
        // Always wraps, even a null creator, which yields a UserParcelableParam holding its own
        // defaults.
        this.creator=new UserParcelableParam(liveModel.creator);
        this.city=liveModel.city;
        this.image=liveModel.image;
        this.name=liveModel.name;
        this.multi=liveModel.multi;
        this.onlineUsers=liveModel.online_users;
        this.status=liveModel.status;
        this.streamAddr=liveModel.stream_addr;
        this.optimal=liveModel.optimal;
        this.roomId=liveModel.room_id;
        this.publishAddr=liveModel.publish_addr;
        this.shareAddr=liveModel.share_addr;
        this.top=liveModel.top;
        this.pub=liveModel.pub;
        this.pic=liveModel.pic;
        this.pubStat=liveModel.pub_stat;
        this.rec=liveModel.rec;
        this.recordUrl=liveModel.record_url;
        this.buzUrl=liveModel.buz_url;
        this.recordSeconds=liveModel.record_seconds;
        this.createTime=liveModel.create_time;
        this.group=liveModel.group;
        this.distance=liveModel.distance;
        this.position=liveModel.position;
        this.source=liveModel.from;
        this.logFrom=liveModel.logFrom;
        this.rotate=liveModel.rotate;
        this.landscape=liveModel.landscape;
        this.liveType=liveModel.live_type;
        this.tabKey=liveModel.tab_key;
        this.link=liveModel.link;
        this.ptype=liveModel.ptype;
        this.token=liveModel.token;
        this.channelId=liveModel.channel_id;
        this.extendType=liveModel.extend_type;
        // The order of the copies here does not matter; only writeToParcel and the Parcel
        // constructor must match each other.
        this.subLiveType=liveModel.sub_live_type;
        this.friendRandId=liveModel.friend_rand_id;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the format: each entry must line up with the read at the same
        // position in the Parcel constructor, e.g. slot is the first int and creator the
        // parcelable right after it.
        dest.writeInt(this.slot);
        // Writes the class name plus contents, or a null marker when creator is null, so the read
        // side gets null back.
        dest.writeParcelable(this.creator, flags);
        // defaultText is written even though no LiveModel field feeds it.
        dest.writeString(this.defaultText);
        dest.writeString(this.city);
        dest.writeString(this.image);
        dest.writeString(this.name);
        dest.writeInt(this.multi);
        dest.writeInt(this.onlineUsers);
        dest.writeInt(this.status);
        dest.writeString(this.streamAddr);
        dest.writeInt(this.optimal);
        dest.writeString(this.roomId);
        dest.writeString(this.publishAddr);
        dest.writeString(this.shareAddr);
        dest.writeInt(this.top);
        dest.writeInt(this.pub);
        dest.writeInt(this.pic);
        dest.writeInt(this.pubStat);
        dest.writeString(this.rec);
        dest.writeString(this.recordUrl);
        dest.writeString(this.buzUrl);
        dest.writeInt(this.recordSeconds);
        dest.writeString(this.createTime);
        dest.writeInt(this.group);
        dest.writeString(this.distance);
        dest.writeInt(this.position);
        dest.writeString(this.source);
        // The spare pair sits between source and logFrom; moving it on one side only would misread
        // logFrom and every field after it.
        dest.writeInt(this.spareCount);
        dest.writeString(this.spareText);
        dest.writeString(this.logFrom);
        dest.writeInt(this.rotate);
        dest.writeInt(this.landscape);
        dest.writeString(this.liveType);
        dest.writeString(this.tabKey);
        dest.writeInt(this.link);
        dest.writeInt(this.ptype);
        dest.writeString(this.token);
        dest.writeInt(this.channelId);
        dest.writeString(this.extendType);
        dest.writeString(this.friendRandId);
        dest.writeString(this.subLiveType);
    }

    protected LiveParcelableParam(Parcel in) {
        this.slot = in.readInt();
        // Needs UserParcelableParam's class loader to instantiate the nested object; a null marker
        // reads back as null.
        this.creator = in.readParcelable(UserParcelableParam.class.getClassLoader());
        // The field initializer's value is replaced by whatever was parceled, null included.
        this.defaultText = in.readString();
        this.city = in.readString();
        this.image = in.readString();
        this.name = in.readString();
        this.multi = in.readInt();
        this.onlineUsers = in.readInt();
        this.status = in.readInt();
        this.streamAddr = in.readString();
        this.optimal = in.readInt();
        this.roomId = in.readString();
        this.publishAddr = in.readString();
        this.shareAddr = in.readString();
        this.top = in.readInt();
        this.pub = in.readInt();
        this.pic = in.readInt();
        this.pubStat = in.readInt();
        this.rec = in.readString();
        this.recordUrl = in.readString();
        this.buzUrl = in.readString();
        this.recordSeconds = in.readInt();
        this.createTime = in.readString();
        this.group = in.readInt();
        this.distance = in.readString();
        this.position = in.readInt();
        this.source = in.readString();
        this.spareCount = in.readInt();
        this.spareText = in.readString();
        this.logFrom = in.readString();
        this.rotate = in.readInt();
        this.landscape = in.readInt();
        this.liveType = in.readString();
        this.tabKey = in.readString();
        this.link = in.readInt();
        this.ptype = in.readInt();
        this.token = in.readString();
        this.channelId = in.readInt();
        this.extendType = in.readString();
        this.friendRandId = in.readString();
        this.subLiveType = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances, as when
     * Bundle.getParcelable reads "live_info".
     */
    public static final Parcelable.Creator<LiveParcelableParam> CREATOR = new Parcelable.Creator<LiveParcelableParam>() {
        @Override
        public LiveParcelableParam createFromParcel(Parcel source) {
            return new LiveParcelableParam(source);
        }

        @Override
        public LiveParcelableParam[] newArray(int size) {
            // Returns an array of null slots that the parcel reader then fills.
            return new LiveParcelableParam[size];
        }
    };
}
