/*
 * Fetches live room info for one liveId and hands it to a ResultCallback once the response carries
 * a live with a creator. A failed request, a missing entity, or a missing live or creator posts
 * pollTask on the handler one second later. pollTask repeats the request at most three times over
 * the poller's life, since nothing resets retries.
 */
package com.quavatro.cyvozo.business.room.liveinfo;

import android.os.Handler;

import com.quavatro.cyvozo.business.room.entity.live.LiveResultModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.ui.callback.ResultCallback;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

/**
 * 获取直播信息的分割出来的辅助类
 */
public class LiveInfoPoller {

    private String liveId;

    private ResultCallback<LiveResultModel> listener;

    private Handler handler;


    public LiveInfoPoller(ResultCallback<LiveResultModel> listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }


    /**
     * datas[0] must be the liveId String; it is kept so pollTask repeats the request for the same
     * room.
     */
    public void fetchLiveInfo(Object... datas){
        this.liveId = (String) datas[0];
        LiveNetManager.getLiveInfo(liveCallback,liveId).subscribe();
    }

    private HttpCallback<ModelHttpResponse<LiveResultModel>> liveCallback =  new HttpCallback<ModelHttpResponse<LiveResultModel>>() {
        @Override
        public void onSuccess(ModelHttpResponse<LiveResultModel> liveResultModelHttpResponse) {
            handleResult(liveResultModelHttpResponse);
        }

        @Override
        public void onFail(int code, String message) {
            if (handler != null) {
                handler.postDelayed(pollTask, 1000);
            }
        }

        private void handleResult(ModelHttpResponse<LiveResultModel> result) {
            LiveResultModel data = result.getResultEntity();
            if (data == null) {
                if (handler != null) {
                    handler.postDelayed(pollTask, 1000);
                }
                return;
            }
            if (data.live == null || data.live.creator == null) {
                if (handler != null) {
                    handler.postDelayed(pollTask, 1000);
                }
                return;
            }
            // Clears any retry still queued before reporting, so a late pollTask does not fetch
            // again.
            if (handler != null) {
                handler.removeCallbacks(pollTask);
            }
            if (listener != null) {
                listener.onResult(data);
            }
        }


    };


    private int retries=0;

    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // After three retries the task stops requesting; a later failure still posts it, but
            // it then does nothing.
            if(retries<3){
                retries++;
                LiveNetManager.getLiveInfo(liveCallback,liveId).subscribe(new DefaultSubscriber("getLiveInfo error."));
            }else {
                handler.removeCallbacks(pollTask);
            }
        }
    };
}
