/*
 * Shows a bottom-anchored, full-screen dialog with a district wheel for picking a province and an
 * optional city. It mirrors the selection into a label and saves it as the user's area through
 * UpdateUserInfoApi. The wheel reports changes over EventBus; the dialog subscribes in its
 * constructor and unsubscribes in onDetachedFromWindow. setArea hands the wheel its data and
 * starting selection. A successful save refreshes UserManager, posts UserInfoChangedEvent and
 * dismisses the dialog.
 */
package com.wellara.chorus.ktv.dialog;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.event.UserInfoChangedEvent;
import com.wellara.chorus.ktv.home.entity.ChinaModel;
import com.wellara.chorus.ktv.home.view.DistrictWheelView;
import com.wellara.chorus.ktv.login.http.UpdateUserInfoApi;
import com.wellara.chorus.ktv.login.model.UserModifyResult;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.utils.ToastUtils;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import de.greenrobot.event.EventBus;

public class PartDialog extends CommonDialog {

    private Context context;
    private TextView cancelButton;
    private TextView saveButton;
    private TextView partTextView;
    private DistrictWheelView districtView;
    /**
     * Label and request value, built as province, a space, then city; it is the province alone
     * when city is empty.
     */
    private String area;

    private String province;
    private String city;

    public PartDialog(Context context) {
        super(context, R.style.CommonDialog);
        this.context = context;
        setContentView(R.layout.dialog_part);

        super.configure(context);
        // Sizes the window to the full default display and pins it to the bottom edge.
        Point outSize = new Point();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Window window = getWindow();
        android.view.WindowManager.LayoutParams windowParams = window.getAttributes();
        display.getSize(outSize);

        windowParams.height = outSize.y;
        windowParams.width = outSize.x;

        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(windowParams);

        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);

        saveButton = (TextView) findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);

        partTextView = (TextView) findViewById(R.id.part_tv);

        districtView = (DistrictWheelView) findViewById(R.id.district_view);

        EventBus.getDefault().register(this);

    }

    /**
     * Rereads the wheel instead of the event, so the label follows the wheel's current position.
     * The label is left unchanged when the combined area is empty.
     */
    public void onEventMainThread(DistrictWheelView.DistrictChangedEvent event) {
        if (event == null) {
            return;
        }
        province = districtView.getCurrentProvince();
        city = districtView.getCurrentCity();
        if (TextUtils.isEmpty(city)) {
            area = province;
        } else {
            area = province + " " + city;
        }
        if (!TextUtils.isEmpty(area)) {
            partTextView.setText(area);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_save:
                // Recomputes the area from the wheel at save time, so the value sent does not
                // depend on a change event having arrived.
                province = districtView.getCurrentProvince();
                city = districtView.getCurrentCity();
                if (TextUtils.isEmpty(city)) {
                    area = province;
                } else {
                    area = province + " " + city;
                }
                // The area goes in the fifth slot and every other slot is null or -1. A null
                // result keeps the dialog open and shows a failure toast.
                UpdateUserInfoApi.updateUserInfo(new HttpCallback() {
                    @Override
                    public void onSuccess(HttpResponse httpResponse) {
                        UserModifyResult result = (UserModifyResult) ((JsonHttpResponse) httpResponse).getResult();
                        if (result == null) {
                            ToastUtils.show(ResourceUtils.getString(R.string.operation_failure));
                        } else {
                            if (result.getUser() != null) {
                                UserManager.getInstance().updateUser(result.getUser());
                            }

                            EventBus.getDefault().post(new UserInfoChangedEvent());

                            dismiss();
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // Empty messages and code -1 fall back to the generic failure text.
                        if (TextUtils.isEmpty(message) || code == -1) {
                            message = ResourceUtils.getString(R.string.operation_failure);
                        }
                        ToastUtils.show(message);
                    }
                }, null, -1, null, null, area, null).subscribe();
                break;

        }
    }

    /**
     * The null check turns the call into a no-op when the layout has no district view.
     */
    public final void setArea(ChinaModel chinaModel, String province, String city) {
        if (districtView != null) {
            districtView.setData(chinaModel, province, city);
        }
    }

    /**
     * Balances the constructor's EventBus registration, so a detached dialog stops receiving
     * district events.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

}
