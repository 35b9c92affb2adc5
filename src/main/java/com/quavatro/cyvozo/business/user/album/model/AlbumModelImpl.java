/*
 * Builds the four album requests: fetch the album, delete a photo, replace a photo and add a
 * photo. Each method fills a small parameter object whose RequestInfo annotation carries the
 * request path and the URL builder class. It then hands that object to RxHttp.request along with a
 * ModelHttpResponse naming the result class, and returns the Observable from that call. The
 * methods share no state, so they can be called in any order, and the pos value they send is
 * passed through unchanged from the caller.
 */
package com.quavatro.cyvozo.business.user.album.model;

import com.quavatro.cyvozo.business.user.album.model.result.AddPhotoResult;
import com.quavatro.cyvozo.business.user.album.model.result.DeletePhotoResult;
import com.quavatro.cyvozo.business.user.album.model.result.GetAlbumResult;
import com.quavatro.cyvozo.business.user.album.model.result.ReplacePhotoResult;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

public class AlbumModelImpl {

    /**
     * Sends only the user id, under the field name userid rather than the uid used by the other
     * three requests.
     */
    public Observable<ModelHttpResponse<GetAlbumResult>> getAlbum(int userId) {
        GetAlbumParam param = new GetAlbumParam();
        param.userid = userId;
        // The raw ModelHttpResponse is an unchecked conversion. Its class argument names the result
        // type expected for this call.
        return RxHttp.request(param,
                new ModelHttpResponse(GetAlbumResult.class), null, (byte) 0);
    }

    /**
     * Identifies the photo to remove only by user id and position; no URL is sent.
     */
    public Observable<ModelHttpResponse<DeletePhotoResult>> deletePhoto(
            int uid, int pos) {
        DeletePhotoParam param = new DeletePhotoParam();
        param.uid = uid;
        param.pos = pos;
        return RxHttp.request(param,
                new ModelHttpResponse(DeletePhotoResult.class), null, (byte) 0);
    }

    /**
     * Sends the same three fields as addPhoto but to the update_pic path, and expects a
     * ReplacePhotoResult.
     */
    public Observable<ModelHttpResponse<ReplacePhotoResult>> replacePhoto(
            int uid, String picUrl, int pos) {
        ReplacePhotoParam param = new ReplacePhotoParam();
        param.uid = uid;
        param.pic = picUrl;
        param.pos = pos;
        return RxHttp.request(param,
                new ModelHttpResponse(ReplacePhotoResult.class), null,
                (byte) 0);
    }

    /**
     * Sends uid, the new picture URL and the position; the AddPhotoResult carries a state value
     * for the added photo.
     */
    public Observable<ModelHttpResponse<AddPhotoResult>> addPhoto(int uid, String picUrl, int pos) {
        AddPhotoParam param = new AddPhotoParam();
        param.uid = uid;
        param.pic = picUrl;
        param.pos = pos;
        return RxHttp.request(param,
                new ModelHttpResponse(AddPhotoResult.class), null, (byte) 0);
    }

    /**
     * 相册参数，获取相册
     */
    @UrlBuilder.RequestInfo(url = "App_HOST/api/user/profile/get_pics", builder = InkeDefaultURLBuilder.class)
    private static class GetAlbumParam extends ParamEntity {
        int userid;
    }

    /**
     * 删除图片参数
     */
    @UrlBuilder.RequestInfo(url = "App_HOST/api/user/profile/del_pic", builder = InkeDefaultURLBuilder.class)
    public static final class DeletePhotoParam extends ParamEntity {
        int uid;
        int pos;
    }

    /**
     * 替换图片参数
     */
    @UrlBuilder.RequestInfo(url = "App_HOST/api/user/profile/update_pic", builder = InkeDefaultURLBuilder.class)
    public static final class ReplacePhotoParam extends ParamEntity {
        int uid;
        String pic;
        int pos;
    }

    /**
     * 添加图片参数
     */
    @UrlBuilder.RequestInfo(url = "App_HOST/api/user/profile/add_pic", builder = InkeDefaultURLBuilder.class)
    public static final class AddPhotoParam extends ParamEntity {
        int uid;
        String pic;
        int pos;
    }
}
