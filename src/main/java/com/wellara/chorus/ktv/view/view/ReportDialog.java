/*
 * Bottom-anchored dialog that lists report reasons and closes once one is picked. The constructor
 * chooses one of two fixed reason lists by its flag and inflates the layout. It then stretches the
 * window to screen width and binds the list to a ReportReasonAdapter. Tapping any reason shows a
 * success toast and dismisses the dialog, while the cancel button only dismisses it.
 */
package com.wellara.chorus.ktv.view.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.wellara.chorus.R;
import com.quavatro.cyvozo.business.room.ui.adapter.ReportReasonAdapter;
import com.wellara.chorus.utils.ToastUtil;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.util.DensityUtil;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportDialog extends CommonDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "ReportDialog";
    private Activity activity;
    private ListView listView;
    private Button cancelButton;
    private ReportReasonAdapter adapter;
    private List<String> reasons = new ArrayList<>();
    private ReportItemClickListener itemClickListener;

    /**
     * Reasons offered when reporting a user; the next array serves when reporting content.
     */
    private static final String[] userReportReasons = {"言语低俗", "恶意扰乱房间秩序", "侮辱谩骂", "冒充他人", "政治谣言"};
    private static final String[] contentReportReasons = {"诽谤辱骂", "污秽色情", "垃圾广告", "违法行为（涉毒、诈骗、违禁品等）"};

    public ReportDialog(Activity mActivity, boolean isReportCotent) {
        super(mActivity, R.style.room_crowd_dialog);
        this.activity = mActivity;
        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.commom_bottom_list, null);
        setContentView(rootView);
        List<String> result = null;
        if (CollectionUtils.isEmpty(result)) {
            // Arrays.asList returns a fixed-size view of the static array, so reasons cannot grow
            // or shrink after this.
            if (isReportCotent) {
                reasons = Arrays.asList(contentReportReasons);
            } else {
                reasons = Arrays.asList(userReportReasons);
            }
        } else {
            if (!result.contains("意见反馈")) {
                result.add("意见反馈");
            }
            reasons.addAll(result);
        }
        Window window = getWindow();
        WindowManager.LayoutParams wmLayoutParams = window.getAttributes();
        // Full screen width plus bottom gravity make the dialog sit along the bottom edge; the
        // attributes object is changed in place.
        wmLayoutParams.width = DensityUtil.getScreenWidth(activity);
        wmLayoutParams.gravity = Gravity.BOTTOM;
        getWindow().setGravity(Gravity.BOTTOM);
        // Tapping outside the dialog dismisses it.
        setCanceledOnTouchOutside(true);
        listView = (ListView) findViewById(R.id.list_view);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setTextColor(activity.getResources().getColor(R.color.inke_color_409));
        // Fake bold makes the cancel label look bolder without a bold typeface.
        cancelButton.getPaint().setFakeBoldText(true);
        cancelButton.setOnClickListener(this);
        adapter = new ReportReasonAdapter(activity);
        adapter.setItems(reasons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }



    public void setOnItemClickListener(ReportItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is not read, so every reason gives the same toast and closes the dialog.
        ToastUtil.show("举报成功");
        dismiss();
    }

    public interface ReportItemClickListener {
    }
}
