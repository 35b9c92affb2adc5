/*
 * Holds a user's verification data as a Gson-mapped, Serializable record. It carries identity,
 * check state, contact details, encyclopedia-style profile text, and a list of video entries, each
 * with a title, embed code, cover image and URL.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VerifyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("uid")
    public int uid;

    @SerializedName("auth_type")
    public int authType;

    /**
     * Bound to the JSON key is_check even though the field is named state.
     */
    @SerializedName("is_check")
    public int state;

    @SerializedName("real_name")
    public String realName;

    @SerializedName("phone")
    public String phone;

    @SerializedName("baike_url")
    public String baikeUrl;

    @SerializedName("baike_jianjie")
    public String baikeIntro;

    @SerializedName("baike_yanyi")
    public String baikePerformance;

    @SerializedName("baike_zaonian")
    public String baikeExp;

    /**
     * Starts as an empty list, so an object whose JSON lacks videos still holds an empty list
     * rather than null.
     */
    @SerializedName("videos")
    public ArrayList<MovieInfo> movies = new ArrayList<MovieInfo>();

    /**
     * Nested record for a single video entry, serialized together with its parent.
     */
    public static class MovieInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("id")
        public int id;

        @SerializedName("video_title")
        public String title;

        @SerializedName("video_embed")
        public String embed;

        @SerializedName("video_cover")
        public String imgUrl;

        @SerializedName("video_url")
        public String url;
    }
}
