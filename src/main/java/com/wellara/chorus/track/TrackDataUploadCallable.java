package com.wellara.chorus.track;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.network.http.HttpClient;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;
import com.quavatro.inke.base.track.TrackData;
import com.quavatro.inke.base.track.TrackEncoder;
import com.wellara.chorus.model.BaseModel;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Posts a batch of tracking records (one JSON line each) to the log upload endpoint; true when the
 * server accepted them.
 */
final class TrackDataUploadCallable implements Callable<Boolean> {
    private final List<TrackData> trackDatas;

    TrackDataUploadCallable(List<TrackData> trackDatas) {
        this.trackDatas = trackDatas;
    }

    @Override
    public Boolean call() {
        TrackDataUploader.TrackDataUploadParams params = new TrackDataUploader.TrackDataUploadParams();
        params.bytes = TrackEncoder.encode(trackDatas).getBytes(StandardCharsets.UTF_8);
        JsonHttpResponse<BaseModel> response = HttpClient.getInstance(ResourceUtils.getAppContext())
                .perform("POST", params, new JsonHttpResponse<>(BaseModel.class), (byte) 0);
        return response != null && response.isSuccess();
    }
}
