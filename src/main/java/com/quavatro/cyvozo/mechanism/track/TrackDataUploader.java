/*
 * Uploads a list of track records: TrackEncoder turns the list into a string, DataEncryptor
 * encrypts its bytes, and the result goes out as the raw byte body of a request to the log upload
 * endpoint, whose URL TrackUrlBuilder builds. The caller learns the outcome only through the two
 * Runnables: onSuccess when the response reports success, and onFailure when encryption yields
 * nothing, the response is not a success, or the request raises an error.
 */
package com.quavatro.cyvozo.mechanism.track;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.helper.CrashReportAction1;
import com.quavatro.cyvozo.mechanism.helper.DataEncryptor;
import com.quavatro.cyvozo.mechanism.http.HttpClient;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamByteEntity;
import com.quavatro.inke.base.track.TrackData;
import com.quavatro.inke.base.track.TrackEncoder;
import com.quavatro.inke.base.track.Uploader;

import java.util.List;

import rx.functions.Action1;

class TrackDataUploader implements Uploader {

    @Override
    public void upload(List<TrackData> list, final Runnable onSuccess, final Runnable onFailure) {
        // getBytes() uses the platform default charset; a null or empty result from encrypt is
        // handled just below without any request.
        final byte[] data = DataEncryptor.encrypt(TrackEncoder.encode(list).getBytes());
        // Reports the batch as failed when there is no encrypted data to send.
        if (data == null || data.length == 0) {
            onFailure.run();
            return;
        }

        // The encrypted bytes travel in the inherited bytes field, while the URL and builder come
        // from the annotation on TrackDataUploadParams.
        TrackDataUploadParams params = new TrackDataUploadParams();
        params.bytes = data;
        HttpClient
            .request(params,
                new ModelHttpResponse<>(BaseModel.class),
                null,
                (byte) 0)
            .subscribe(new Action1<ModelHttpResponse<BaseModel>>() {
            @Override
            public void call(ModelHttpResponse<BaseModel> result) {
            // Errors raised by the request go to CrashReportAction1 and then to onFailure.
            if (result.isSuccess())
                onSuccess.run();
            else
                onFailure.run();
            }
            }, new Action1<Throwable>() {
            // One reporter is created per upload call, and its fixed label marks errors from this
            // upload in crash reports.
            private final CrashReportAction1 crashReport = new CrashReportAction1("Json协议埋点系统数据上传");

            @Override
            public void call(Throwable throwable) {
            crashReport.call(throwable);
            // onFailure runs after the error is reported, so a request error ends the same way as
            // a response that is not a success.
            onFailure.run();
            }
            });
    }

    /**
     * Empty subclass: its annotation picks the log upload path and TrackUrlBuilder, and the body
     * comes from the inherited byte field.
     */
    @UrlBuilder.RequestInfo(url = "App_HOST/log/upload", builder = TrackUrlBuilder.class)
    private static class TrackDataUploadParams extends ParamByteEntity {
    }
}
