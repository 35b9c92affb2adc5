/*
 * Groups request parameter classes for KTV room, song hall and room management endpoints. Each
 * ParamEntity subclass is bound to an endpoint through the RequestInfo annotation, which names a
 * url key and InkeDefaultURLBuilder as the URL builder. giveUpSong is the one method here, and it
 * fills a parameter object itself. It passes the object to ApiRequest.request with a
 * JsonHttpResponse read as BaseModel and returns the resulting rx Observable. Callers fill the
 * public classes themselves.
 */
package com.wellara.chorus.manager;

import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.http.InkeDefaultURLBuilder;
import com.wellara.chorus.model.BaseModel;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import rx.Observable;

public final class KtvNetManager {

    //MARK: -Http Request
    @UrlBuilder.RequestInfo(urlKey = "MF_KTV_SELECT_SONG", builder = InkeDefaultURLBuilder.class)
    private static class SelectSongParam extends ParamEntity {
        public String room_id;
        public String song_id;
        public int sing_type;
    }


    /**
     * Copies the room, song and main ids into a giveUpParam and passes null as the third argument
     * of ApiRequest.request; the response body is read as a plain BaseModel.
     */
    public static Observable<JsonHttpResponse<BaseModel>> giveUpSong(String roomId, String songId, int mainId) {
        giveUpParam request = new giveUpParam();
        request.room_id = roomId;
        request.song_id = songId;
        request.main_id = mainId;
        JsonHttpResponse<BaseModel> response = new JsonHttpResponse<>(BaseModel.class);
        return ApiRequest.request(request, response, null);
    }

    @UrlBuilder.RequestInfo(urlKey = "MF_KTV_GIVE_UP_SONG", builder = InkeDefaultURLBuilder.class)
    private static class giveUpParam extends ParamEntity {
        /**
         * These fields are package-private, unlike most other parameter fields here.
         */
        String room_id;
        String song_id;
        int main_id;
    }


    @UrlBuilder.RequestInfo(urlKey = "MF_KTV_CONFIRM_LINK", builder = InkeDefaultURLBuilder.class)
    private static class ConfirmLinkParam extends ParamEntity {

        public String room_id;
        public String song_id;
    }


    @UrlBuilder.RequestInfo(urlKey = "MF_HALL_SONG_INFOS", builder = InkeDefaultURLBuilder.class)
    private static class SongInfoParam extends ParamEntity {
        public String ids;
    }

    /**
     * Shares MF_HALL_SONG_SEARCH with SongListParam; the two differ by their preset search_type, 0
     * here and 1 there.
     */
    @UrlBuilder.RequestInfo(urlKey = "MF_HALL_SONG_SEARCH", builder = InkeDefaultURLBuilder.class)
    public static class SongSearchParam extends ParamEntity {
        public String keyword;
        int search_type = 0;
    }

    /**
     * Adds an offset to the keyword. search_type is package-private and fixed at 1, so callers
     * outside this package send it unchanged.
     */
    @UrlBuilder.RequestInfo(urlKey = "MF_HALL_SONG_SEARCH", builder = InkeDefaultURLBuilder.class)
    public static class SongListParam extends ParamEntity {
        public String keyword;
        public int offset;
        int search_type = 1;
    }

    /**
     * Carries no fields; only the url key defines the request.
     */
    @UrlBuilder.RequestInfo(urlKey = "MF_HALL_SONG_TOPIC", builder = InkeDefaultURLBuilder.class)
    public static class SongTagListParam extends ParamEntity {

    }

    @UrlBuilder.RequestInfo(urlKey = "MF_KTV_SONG_LIST", builder = InkeDefaultURLBuilder.class)
    public static class MicListParam extends ParamEntity {
        public String room_id; //房间ID
    }

    @UrlBuilder.RequestInfo(urlKey = "MF_KTV_LINK_INFO", builder = InkeDefaultURLBuilder.class)
    public static class LinkParam extends ParamEntity {
        public String roomId; //房间ID
    }

    @UrlBuilder.RequestInfo(urlKey = "MF_KTV_CHORUS_ASK_LIST", builder = InkeDefaultURLBuilder.class)
    public static class ChorusApplyParam extends ParamEntity {
        public String room_id; //房间ID
        public String song_id;
    }

    @UrlBuilder.RequestInfo(urlKey = "MF_KTV_CHORUS_ASK", builder = InkeDefaultURLBuilder.class)
    public static class ChorusAskParam extends ParamEntity {
        public String song_id;
        public String room_id; //房间ID
        public int main_id;
    }

    /**
     * Uses the same url key and fields as the private ConfirmLinkParam, but is public, so callers
     * outside this class can build it.
     */
    @UrlBuilder.RequestInfo(urlKey = "MF_KTV_CONFIRM_LINK", builder = InkeDefaultURLBuilder.class)
    public static class ConfirmParam extends ParamEntity {
        public String song_id;
        public String room_id; //房间ID
    }

    @UrlBuilder.RequestInfo(urlKey = "MF_KTV_CUT_SONG", builder = InkeDefaultURLBuilder.class)
    public static class CutSongParam extends ParamEntity {
        public String song_id;
        public String room_id; //房间ID
        public int main_id;
    }

    @UrlBuilder.RequestInfo(urlKey = "MF_KTV_CHORUS_AGREE", builder = InkeDefaultURLBuilder.class)
    public static class AgreeChorusParam extends ParamEntity {
        public String song_id;
        public String room_id; //房间ID
        public int vice_id;
    }

    @UrlBuilder.RequestInfo(urlKey = "MF_ROOM_AUDIENCE_LIST", builder = InkeDefaultURLBuilder.class)
    public static class AudienceListParam extends ParamEntity {
        public String room_id;

       }

    /**
     * to_uid names the target user and op is sent as given; this class does not check its value.
     */
    @UrlBuilder.RequestInfo(urlKey = "MF_ROOM_MIC_MUTE", builder = InkeDefaultURLBuilder.class)
    public static class MuteUserParam extends ParamEntity {
        public int to_uid;
        public String room_id;
        public int op;
    }

    @UrlBuilder.RequestInfo(urlKey = "MF_ROOM_KICK_USER", builder = InkeDefaultURLBuilder.class)
    public static class KickUserParam extends ParamEntity {
        public int to_uid;
        public String room_id;

    }

    /**
     * Sends the room id together with the new room name.
     */
    @UrlBuilder.RequestInfo(urlKey = "MF_ROOM_EDIT", builder = InkeDefaultURLBuilder.class)
    public static class EditRoomParam extends ParamEntity {
        public String room_id;
        public String room_name;

    }
}
