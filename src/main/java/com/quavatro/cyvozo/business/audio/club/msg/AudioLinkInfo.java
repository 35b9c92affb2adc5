/*
 * Describes one user on a link slot and can pass through an Android Parcel; equality depends only
 * on the user and the slot number.
 */
package com.quavatro.cyvozo.business.audio.club.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class AudioLinkInfo implements Parcelable, ProguardKeep{

    public UserModel u;//用户信息
    public int slt;//槽位号

    public long start_time;//连麦开始时间
    public int mute;


    public String pull_addr;
    public String link_id;//连麦ID

    public String location;//城市


    public int punish_type;
    public String punish_url;


    public String pladr;
    public String pladr_uid;

    public int dis_slt = 0;//屏幕槽位号
    public int love_value = 0;// 用户心动值
    public String pull_cdn;

    public boolean hold;//hold状态

    public AudioLinkInfo(){

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and changing one side without
     * the other shifts every later field; punish_type and punish_url are never written, so a
     * parceled copy has them at 0 and null.
     */
    protected AudioLinkInfo(Parcel in) {
        u = in.readParcelable(UserModel.class.getClassLoader());
        slt = in.readInt();
        start_time = in.readLong();
        mute = in.readInt();

        pull_addr = in.readString();
        link_id = in.readString();
        dis_slt = in.readInt();
        location = in.readString();
        love_value = in.readInt();

        pull_cdn = in.readString();
        pladr = in.readString();
        pladr_uid = in.readString();

        hold = in.readByte() != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioLinkInfo that = (AudioLinkInfo) o;

        // Two entries with the same user and slt are equal even if mute, link_id or hold differ.
        if (slt != that.slt) return false;
        return u != null ? u.equals(that.u) : that.u == null;
    }

    @Override
    public int hashCode() {
        int result = u != null ? u.hashCode() : 0;
        // Mixes in slt with the usual 31 multiplier, matching the fields that equals compares.
        result = 31 * result + slt;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(u, flags);
        dest.writeInt(slt);
        dest.writeLong(start_time);
        dest.writeInt(mute);

        dest.writeString(pull_addr);
        dest.writeString(link_id);
        dest.writeInt(dis_slt);
        dest.writeString(location);
        dest.writeInt(love_value);

        dest.writeString(pull_cdn);
        dest.writeString(pladr);
        dest.writeString(pladr_uid);

        // The boolean is written as one byte, 1 or 0, and read back with any nonzero value meaning
        // true.
        dest.writeByte((byte) (hold ? 1 : 0));
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<AudioLinkInfo> CREATOR = new Parcelable.Creator<AudioLinkInfo>() {
        @Override
        public AudioLinkInfo createFromParcel(Parcel in) {
            return new AudioLinkInfo(in);
        }

        @Override
        public AudioLinkInfo[] newArray(int size) {
            return new AudioLinkInfo[size];
        }
    };
}
