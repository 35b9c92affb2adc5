/*
 * Shows a room's announcement in a bottom sheet. The constructor inflates the layout, prepares the
 * scrollable text view and immediately starts the request built from the LiveModel, so the load
 * begins as soon as the dialog is created. The response is observed on the main thread, and only a
 * successful result with dm_error 0 updates the text. Errors and completion are ignored, so on
 * failure the text view keeps its layout text.
 */
package com.quavatro.cyvozo.room.notice.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.audience.ui.entity.LiveAnnouncementModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveAnnouncementManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

/**
 * 房间公告对话框
 */
public class RoomNoticeDialog extends CustomBottomSheetDialog {

    private TextView noticeView;

    private LiveModel liveModel;

    public RoomNoticeDialog(Context context, LiveModel model) {
        super(context, R.style.Room_User_BottomShowDialog);
        this.liveModel = model;
        // Inflated with a null parent, so the root's layout params are not applied from any
        // container before setContentView.
        View view = LayoutInflater.from(context).inflate(getLayoutRes(), null);
        setContentView(view);
        // Must run before the load starts, because the response handler writes to noticeView.
        initNoticeView();
        loadAnnouncement();
    }

    private void initNoticeView() {
        noticeView = (TextView) findViewById(R.id.tv_notice);
        // Lets text longer than the view's visible area be scrolled inside the TextView itself.
        noticeView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public void loadAnnouncement() {
        // The request is keyed by room id, live type, sub type and creator id, so liveModel and
        // its creator must be non-null here.
        LiveAnnouncementManager.getInstance().requestAnnouncement(liveModel.id, liveModel.live_type, liveModel.sub_live_type, liveModel.creator.id)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<HttpResponse<LiveAnnouncementModel>>() {

            @Override
            public void onCompleted() {

            }

            // Errors are not shown to the user; the notice keeps whatever text it had.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(HttpResponse<LiveAnnouncementModel> liveAnnouncementModelHttpResponse) {
                handleResponse(liveAnnouncementModelHttpResponse);
            }

            /**
             * 处理返回结果
             * @param resultModel
             */
            public void handleResponse(HttpResponse<LiveAnnouncementModel> resultModel) {
                // Three gates in turn: a non-null response, isSuccess, then a non-null result
                // whose dm_error is 0; failing any leaves the text unchanged.
                if (resultModel != null && resultModel.isSuccess()) {
                    if (resultModel.getResult() != null && resultModel.getResult().dm_error == 0) {
                        LiveAnnouncementModel announcementModel = resultModel.getResult();
                        if (announcementModel == null) {
                            return;
                        }
                        String announcement = announcementModel.announcement;
                        // A null or empty announcement shows a fixed placeholder message instead
                        // of a blank view.
                        noticeView.setText(TextUtils.isEmpty(announcement) ? "房主太懒了，还没设置公告呢~" : announcement);
                    }
                }
            }
        }
                );
    }

    private int getLayoutRes() {
        return R.layout.layout_dialog_room_notice_new;
    }
}
