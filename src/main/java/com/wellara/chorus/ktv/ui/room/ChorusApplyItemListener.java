package com.wellara.chorus.ktv.ui.room;

import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.conn.util.CrashReportAction1;
import com.wellara.chorus.ktv.adapter.holder.MikeChorusApplyUserViewHolder;
import com.wellara.chorus.manager.KtvNetManager;
import com.wellara.chorus.model.BaseModel;
import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

/**
 * Accepting a chorus applicant in the apply list: asks the server to agree the chorus (room, song,
 * applicant as vice singer); ApplyAcceptCallback toasts the result and closes the dialog.
 */
final class ChorusApplyItemListener implements MikeChorusApplyUserViewHolder.ApplyAcceptListener {
    private final KtvChorusApplyView view;

    ChorusApplyItemListener(KtvChorusApplyView view) {
        this.view = view;
    }

    @Override
    public void onAccept(UserModel user) {
        if (user == null || view.liveModel == null) {
            return;
        }
        KtvNetManager.AgreeChorusParam param = new KtvNetManager.AgreeChorusParam();
        param.room_id = view.liveModel.room_id;
        param.song_id = view.songId;
        param.vice_id = user.id;
        ApiRequest.request(param, new JsonHttpResponse<>(BaseModel.class), null)
                .subscribe(new ApplyAcceptCallback(view), new CrashReportAction1("chorus agree"));
    }
}
