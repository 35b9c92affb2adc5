/*
 * Bottom list of reasons for reporting a live room. The reasons come from the caller's list when
 * it is non-empty, otherwise from one of two fixed lists chosen by isOverseas. Tapping a reason
 * notifies the listener, then either opens the 12318 reporting page in the in-app web view or
 * sends a report request carrying the live id, room id, reason text and source. A success response
 * whose dm_error is 0 shows a toast, and the cancel button only forwards to the listener's
 * onCancel.
 */
package com.quavatro.cyvozo.business.room.popup;

import android.app.Activity;
import android.text.TextPaint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.ui.adapter.ReportReasonAdapter;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 举报
 */

public class ReportView extends CustomBaseViewLinear implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = ReportView.class.getSimpleName();

    private ListView listView;
    private Button cancelButton;
    private boolean isOverseas;
    private ReportReasonAdapter adapter;
    private OnReportListener listener;
    /**
     * Starts as an empty, growable list so the caller's reasons can be added to it; the defaults
     * replace it with a fixed-size Arrays.asList view.
     */
    private List<String> reasons = new ArrayList<>();
    private int roomId;
    private String liveId;
    private String sourceFrom;
    private static final String[] domesticReasons = {"政治谣言", "卖粉卖钻", "言语低俗", "恶意扰乱直播间秩序", "冒充他人", "敲诈勒索", "侮辱谩骂"};
    /**
     * Holds the "12318入口" item, which onItemClick sends to a web page instead of a report request.
     */
    private static final String[] overseasReasons = {"政治谣言", "色情低俗", "未成年人", "驾驶吸烟", "商业广告", "侮辱谩骂", "12318入口", "其他"};

    public ReportView(Activity context, boolean isOverseas, int roomId, String liveId, List<String> thiredPartReasons, String sourceFrom) {
        super(context);
        this.isOverseas = isOverseas;
        this.roomId = roomId;
        this.liveId = liveId;
        this.sourceFrom = sourceFrom;
        if (CollectionUtils.isEmpty(thiredPartReasons)) {
            if (isOverseas) {
                reasons = Arrays.asList(overseasReasons);
            } else {
                reasons = Arrays.asList(domesticReasons);
            }
        } else {
            // Copies the caller's reasons in, so later adding to or removing from their list does
            // not change this view.
            reasons.addAll(thiredPartReasons);
        }
        // The adapter is built here rather than in initViews because the reason list is only known
        // once the fields above are set; listView must already be bound by initViews.
        adapter = new ReportReasonAdapter((Activity) getContext());
        adapter.setItems(reasons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void setOnItemClickListener(OnReportListener l) {
        listener = l;
    }


    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        cancelButton = (Button) findViewById(com.cyvozo.gift.R.id.btn_cancel);
        cancelButton.setTextColor(getResources().getColor(R.color.inke_color_409));
        TextPaint textPaint = cancelButton.getPaint();
        textPaint.setFakeBoldText(true);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener gets the position, not the text; when the caller supplied reasons, that
        // position indexes their list.
        if (listener != null) {
            listener.onReasonSelected(position);
        }
        // Reads the text from the adapter so the 12318 check and the request use the same string
        // that was shown.
        String reason = (String) parent.getAdapter().getItem(position);

        if ("12318入口".equals(reason)) {//举报入口
            String url = "http://jb.ccm.gov.cn";

            RequestParams requestParams = new RequestParams(url);

            WebKitParam webKitParam = new WebKitParam("12318入口", requestParams);

            InKeWebActivity.openLink(getContext(), webKitParam);
        } else {//正常举报
            // The region code is 2 for overseas and 1 for domestic, and roomId goes out as a
            // decimal string, so 1024 becomes "1024". subscribe() starts the request, and its
            // outcome reaches only callback.
            LiveNetManager.reportLive(callback, liveId, roomId + "", reason, isOverseas ? 2 : 1, sourceFrom).subscribe();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commom_bottom_list;
    }

    public interface OnReportListener {
        void onReasonSelected(int position);

        void onCancel();
    }


    /**
     * A failure gives no feedback. Only a success whose model has dm_error 0 shows the toast, so a
     * null result or a nonzero code shows nothing.
     */
    private HttpCallback<ModelHttpResponse<BaseModel>> callback = new HttpCallback() {
        @Override
        public void onSuccess(HttpResponse response) {
            handleResponse((ModelHttpResponse<BaseModel>) response);
        }

        @Override
        public void onFail(int err, String msg) {
        }

        public void handleResponse(ModelHttpResponse<BaseModel> response) {
            BaseModel model = response.getResult();

            if (model != null && model.dm_error == 0) {
                ToastUtils.show(ContextUtils.getString(R.string.report_toast));
            }
        }

    };

}
