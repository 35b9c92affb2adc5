/*
 * Copies 24 profile fields of a UserModel into a Parcelable so the creator's user can travel
 * inside an Intent or Bundle, and rebuilds a fresh UserModel from them on the other side. The data
 * takes the path UserModel → constructor → writeToParcel → Parcel constructor (through CREATOR) →
 * toUserModel. The Java field names are camelCase, while the UserModel names are snake_case.
 */
package com.quavatro.cyvozo.business.room.entity.roomparam;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * Parcelable copy of the room creator's UserModel, nested in LiveParcelableParam. Field order in
 * writeToParcel and the Parcel constructor must match exactly.
 */
public class UserParcelableParam implements Parcelable {

    /**
     * These defaults survive only a null UserModel; otherwise every field is overwritten from the
     * model or the parcel.
     */
    public int id = 0;
    public String nick = "";
    public String portrait = "";
    /**
     * The default gender is 3, and it stays 3 only when the constructor gets a null model.
     */
    public int gender = 3;
    public String location;
    public String description;
    public String thirdPlatform;
    public int rankVeri;
    public String veriInfo;
    public int level;
    /**
     * The default is the four-character string "null", not a null reference. A non-null model
     * replaces it with the model's value, which may be a real null.
     */
    public String relation = "null";
    public boolean isFollowing = false;
    public String emotion;
    public int inkeVerify;
    public String hometown;
    public String verified;
    public String profession;
    public String verifiedReason;
    public String birth;
    public String verifyType;
    public String verifyInfo;
    public String gmutex;
    public String showUid;
    public String goodId;

    public UserParcelableParam(UserModel userModel) {
        // A null model keeps the defaults above.
        if (null == userModel) {
            return;
        }
        // Strings are copied by reference, and because they are immutable the two objects cannot
        // affect each other through these fields.
        this.id = userModel.id;
        this.nick = userModel.nick;
        this.portrait = userModel.portrait;
        this.gender = userModel.gender;
        this.location = userModel.location;
        this.description = userModel.description;
        this.thirdPlatform = userModel.third_platform;
        this.rankVeri = userModel.rank_veri;
        this.veriInfo = userModel.veri_info;
        this.level = userModel.level;
        this.relation = userModel.relation;
        this.isFollowing = userModel.isFollowing;
        this.emotion = userModel.emotion;
        this.inkeVerify = userModel.inke_verify;
        this.hometown = userModel.hometown;
        this.verified = userModel.verified;
        this.profession = userModel.profession;
        this.verifiedReason = userModel.verified_reason;
        this.birth = userModel.birth;
        this.verifyType = userModel.verify_type;
        this.verifyInfo = userModel.verify_info;
        this.gmutex = userModel.gmutex;
        this.showUid = userModel.show_uid;
        this.goodId = userModel.good_id;
    }

    /**
     * A new UserModel carrying the copied fields back.
     */
    public UserModel toUserModel() {
        // Only the 24 fields listed here are carried back. Any other state of UserModel keeps
        // whatever new UserModel() gives it.
        UserModel userModel = new UserModel();
        userModel.id = this.id;
        userModel.nick = this.nick;
        userModel.portrait = this.portrait;
        userModel.gender = this.gender;
        userModel.location = this.location;
        userModel.description = this.description;
        userModel.third_platform = this.thirdPlatform;
        userModel.rank_veri = this.rankVeri;
        userModel.veri_info = this.veriInfo;
        userModel.level = this.level;
        userModel.relation = this.relation;
        userModel.isFollowing = this.isFollowing;
        userModel.emotion = this.emotion;
        userModel.inke_verify = this.inkeVerify;
        userModel.hometown = this.hometown;
        userModel.verified = this.verified;
        userModel.profession = this.profession;
        userModel.verified_reason = this.verifiedReason;
        userModel.birth = this.birth;
        userModel.verify_type = this.verifyType;
        userModel.verify_info = this.verifyInfo;
        userModel.gmutex = this.gmutex;
        userModel.show_uid = this.showUid;
        userModel.good_id = this.goodId;
        return userModel;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id (int), nick, portrait, gender (int), and so on. If a write is added or
        // moved without the matching read in the Parcel constructor, every later read takes the
        // wrong value. For example, a missing portrait read would put portrait into gender's
        // readInt.
        dest.writeInt(this.id);
        // Parcel.writeString accepts null and readString returns it as null, so null strings
        // round-trip.
        dest.writeString(this.nick);
        dest.writeString(this.portrait);
        dest.writeInt(this.gender);
        dest.writeString(this.location);
        dest.writeString(this.description);
        dest.writeString(this.thirdPlatform);
        dest.writeInt(this.rankVeri);
        dest.writeString(this.veriInfo);
        dest.writeInt(this.level);
        dest.writeString(this.relation);
        // Parcel has no boolean write here, so the value goes as a byte, 1 or 0. The reader treats
        // any non-zero byte as true.
        dest.writeByte(this.isFollowing ? (byte) 1 : (byte) 0);
        dest.writeString(this.emotion);
        dest.writeInt(this.inkeVerify);
        dest.writeString(this.hometown);
        dest.writeString(this.verified);
        dest.writeString(this.profession);
        dest.writeString(this.verifiedReason);
        dest.writeString(this.birth);
        dest.writeString(this.verifyType);
        dest.writeString(this.verifyInfo);
        dest.writeString(this.gmutex);
        dest.writeString(this.showUid);
        dest.writeString(this.goodId);
    }

    /**
     * CREATOR calls this constructor. The field initialisers run first and are then overwritten by
     * every read below.
     */
    protected UserParcelableParam(Parcel in) {
        this.id = in.readInt();
        this.nick = in.readString();
        this.portrait = in.readString();
        this.gender = in.readInt();
        this.location = in.readString();
        this.description = in.readString();
        this.thirdPlatform = in.readString();
        this.rankVeri = in.readInt();
        this.veriInfo = in.readString();
        this.level = in.readInt();
        this.relation = in.readString();
        this.isFollowing = in.readByte() != 0;
        this.emotion = in.readString();
        this.inkeVerify = in.readInt();
        this.hometown = in.readString();
        this.verified = in.readString();
        this.profession = in.readString();
        this.verifiedReason = in.readString();
        this.birth = in.readString();
        this.verifyType = in.readString();
        this.verifyInfo = in.readString();
        this.gmutex = in.readString();
        this.showUid = in.readString();
        this.goodId = in.readString();
    }

    /**
     * Android finds this field by reflection when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<UserParcelableParam> CREATOR = new Parcelable.Creator<UserParcelableParam>() {
        @Override
        public UserParcelableParam createFromParcel(Parcel source) {
            return new UserParcelableParam(source);
        }

        @Override
        public UserParcelableParam[] newArray(int size) {
            // Returns an array of the given size with every slot null, for the framework to fill.
            return new UserParcelableParam[size];
        }
    };
}
