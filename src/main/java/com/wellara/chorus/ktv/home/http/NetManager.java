/*
 * Builds request parameter objects and passes each to ApiRequest with a JSON response wrapper and
 * the caller's callback, returning the Observable it gives back. Every nested ParamEntity subclass
 * carries a RequestInfo annotation whose urlKey and builder select the endpoint, and its public
 * fields hold the request values. The update check and song selection have helper methods here;
 * the other parameter classes are public and have none.
 */
package com.wellara.chorus.ktv.home.http;

import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.http.InkeDefaultURLBuilder;
import com.wellara.chorus.ktv.home.entity.UpdateEntity;
import com.wellara.chorus.model.BaseModel;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

/**
 * 网络请求管理
 */

public final class NetManager {


    /**
     * 检查版本信息
     */
    public static Observable<JsonHttpResponse<UpdateEntity>> checkUpdate(HttpCallback<JsonHttpResponse<UpdateEntity>> httpCallback) {
        // UpdateParam has no fields; the annotation alone picks the endpoint, and the reply's data
        // is parsed as UpdateEntity.
        return ApiRequest.request(new UpdateParam(), new JsonHttpResponse<>(UpdateEntity.class), httpCallback);
    }



    /**
     * 选歌请求
     */
    public static Observable<JsonHttpResponse<BaseModel>> requestSelectSong(HttpCallback<JsonHttpResponse<BaseModel>> info,
                                                                     String roomID,
                                                                     String songID,
                                                                     int singType,
                                                                     String sege) {
        // Each argument lands in one field of SelectSongParam; the argument sege is stored as seg.
        SelectSongParam param = new SelectSongParam();
        param.room_id = roomID;
        param.song_id = songID;
        param.sing_type = singType;
        param.seg = sege;
        // The reply is parsed only as BaseModel, so the callback receives no song-specific data.
        return ApiRequest.request(param, new JsonHttpResponse<>(BaseModel.class), info);
    }





    @UrlBuilder.RequestInfo(builder = InkeDefaultURLBuilder.class, urlKey = "MF_PASSWD_ANALYSIS")
    public static class AnalysisWordParam extends ParamEntity {
        public String text;
        public int type;
    }

    @UrlBuilder.RequestInfo(builder = InkeDefaultURLBuilder.class, urlKey = "MF_PASSWD_GEN")
    public static class WordParam extends ParamEntity {
        public String room_id;
        public int type;
        public String nick;
    }


    @UrlBuilder.RequestInfo(builder = InkeDefaultURLBuilder.class, urlKey = "MF_ACCOUNT_CHECK_SESSION")
    public static class SessionParam extends ParamEntity {
        public String session;
    }

    @UrlBuilder.RequestInfo(builder = InkeDefaultURLBuilder.class, urlKey = "MF_APP_UPDATE")
    private static class UpdateParam extends ParamEntity {
    }

    @UrlBuilder.RequestInfo(builder = InkeDefaultURLBuilder.class, urlKey = "MF_KTV_SELECT_SONG")
    private static class SelectSongParam extends ParamEntity {
        // room_id  String  直播间 ID
        public String room_id;
        // song_id  String  歌曲 ID
        public String song_id;
        public int sing_type;
        public String seg;
    }




    @UrlBuilder.RequestInfo(builder = InkeDefaultURLBuilder.class, urlKey = "MF_APP_FEEDBACK")
    public static class UploadFeedBackParam extends ParamEntity {
        public String phone;
        public String content;
    }
}
