/*
 * A Gson-mapped user record: JSON keys fill the public fields by the names in @SerializedName, and
 * unannotated fields are matched by their own names. Identity depends only on the numeric id,
 * because equals and hashCode both use it and nothing else. Nested types hold the verification
 * entries and a portrait album, and UserAuthExtra looks album entries up by their type text.
 */
package com.wellara.chorus.user;

import com.google.gson.annotations.SerializedName;
import com.wellara.chorus.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * User model
 */
public class UserModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public int id = 0;
    @SerializedName("show_uid")
    public String show_uid = "";
    @SerializedName("nick")
    public String nick = "";
    @SerializedName("portrait")
    public String portrait = "";
    @SerializedName("good_id")
    public String good_id = "";
    @SerializedName("gender")
    public int gender = 3;
    @SerializedName("location")
    public String location;
    @SerializedName("description")
    public String description = "";
    @SerializedName("isFollowing")
    public boolean isFollowing = false;
    @SerializedName("third_platform")
    public String third_platform;
    public UserAuthExtra verify_extra;
    @SerializedName("level")
    public int level;
    @SerializedName("rank_veri")
    public int rank_veri;
    @SerializedName("veri_info")
    public String veri_info;
    public int follow_num;
    public int fans_num;
    public long beliked_num;
    @SerializedName("emotion")
    public String emotion;
    @SerializedName("inke_verify")
    public int inke_verify;
    @SerializedName("like_tags")
    public ArrayList<String> like_tags;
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
    @SerializedName("verified_prefix")
    public String verified_prefix;
    @SerializedName("verify_info")
    public String verify_info;
    @SerializedName("gmutex")
    public String gmutex;
    @SerializedName("verify_list")
    public ArrayList<VerifyInfo> verify_list;
    public String hang_pic;
    public String ptr;

    @SerializedName("relation")
    public String relation = "null";


    public UserModel() {
    }

    /**
     * Only id, nick and portrait are set here; every other field keeps its initializer, for
     * example gender 3 and relation "null".
     */
    public UserModel(int id, String nick, String portrait) {
        this.id = id;
        this.nick = nick;
        this.portrait = portrait;
    }

    @Override
    public String toString() {
        // Lists a subset of the fields: good_id, the counters, like_tags, verified_prefix,
        // verify_list, verify_extra and relation are left out of the text.
        return "UserModel{" +
                "id=" + id +
                ", show_uid='" + show_uid + '\'' +
                ", nick='" + nick + '\'' +
                ", portrait='" + portrait + '\'' +
                ", gender=" + gender +
                ", location='" + location + '\'' +
                ", description='" + description + '\'' +
                ", third_platform='" + third_platform + '\'' +
                ", rank_veri=" + rank_veri +
                ", veri_info='" + veri_info + '\'' +
                ", level=" + level +
                ", isFollowing=" + isFollowing +
                ", emotion='" + emotion + '\'' +
                ", inke_verify=" + inke_verify +
                ", hometown='" + hometown + '\'' +
                ", verified='" + verified + '\'' +
                ", profession='" + profession + '\'' +
                ", verified_reason='" + verified_reason + '\'' +
                ", birth='" + birth + '\'' +
                ", verify_type='" + verify_type + '\'' +
                ", verify_info='" + verify_info + '\'' +
                ", gmutex='" + gmutex + '\'' +
                ", hang_pic='" + hang_pic + '\'' +
                ", ptr='" + ptr + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with id 5 but different nicks compare equal. A HashSet keyed this way
        // keeps one entry per id, which fits hashCode returning id. Any other type goes to the
        // inherited equals.
        if (o instanceof UserModel) {
            return this.id == ((UserModel) o).id;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return id;
    }

    public static class VerifyInfo implements Serializable {
        public int id;
        public boolean is_selected;
        public String type;
        public String verified_prefix;
        public String reason;
        public String expire_at_str;
    }

    public static class UserAuthExtra extends BaseModel {
        public String nick_extra;
        public String desc_extra;
        public String tips;
        public boolean show;
        public List<PortraitAlbum> portrait_album;

        /**
         * A linear scan that returns the first album entry whose type equals the argument. It
         * returns null when the list is null or nothing matches.
         */
        public PortraitAlbum getAlbumByType(String type) {
            if (portrait_album != null) {
                for (PortraitAlbum po : portrait_album) {
                    if (po.type.equals(type)) {
                        return po;
                    }
                }
            }
            return null;
        }

        /**
         * The same first-match scan as getAlbumByType, but it returns only that entry's img. It
         * also returns null when the list is null or nothing matches.
         */
        public String getAlbumImgByType(String type) {
            if (portrait_album != null) {
                for (PortraitAlbum po : portrait_album) {
                    if (po.type.equals(type)) {
                        return po.img;
                    }
                }
            }
            return null;
        }

        public static class PortraitAlbum extends BaseModel {
            public String img;
            public int status;
            public String type;
        }
    }
}
