/*
 * Shows a dialog anchored to the bottom of the screen that holds a province and city wheel, and
 * saves the chosen pair as the user's hometown when the dialog is dismissed. After construction,
 * the caller fills the wheel with setDistrictData. While the dialog is attached to a window, it
 * listens on EventBus for the wheel's CityChangeEvent and reads the current province and city back
 * from the wheel. dismiss builds the final string and sends it through
 * UserInfoCtrl.updateUserProfile.
 */
package com.quavatro.cyvozo.widget.selectcity.legacy;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.model.UserInfoEditParam;
import com.quavatro.cyvozo.widget.selectcity.entity.ChinaModel;

import de.greenrobot.event.EventBus;

public class DistrictDialog extends CommonDialog {
    private Context context;
    private DistrictWheelView wheelView;
    private String province;
    private String city;
    private String selectedDistrict;

    public DistrictDialog(Context context) {
        super(context, R.style.CommonDialog);

        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.district_dialog);
        adjustWindow();

        wheelView = (DistrictWheelView) findViewById(R.id.district_view);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The guard matters because attach can happen again after a detach, and EventBus throws if
        // the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(DistrictWheelView.CityChangeEvent event) {
        if (event == null) {
            return;
        }

        this.province = wheelView.getCurrentProvince();
        this.city = wheelView.getCurrentCity();
        // The event's own fields are ignored and the values come from the wheel. This form joins
        // with '&' even when city is empty, unlike dismiss.
        this.selectedDistrict = this.province + "&" + this.city;
    }

    protected void adjustWindow() {
        super.configure(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        Point size = new Point();
        d.getSize(size);
        // The height is 30% of the display height, truncated, so a display 1920 px tall gives 576.
        // The width spans the whole display.
        lp.height = (int) (size.y * 0.3);
        lp.width = size.x;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
    }

    public void setDistrictData(ChinaModel chinaModel, String province, String city) {
        if (wheelView != null) {
            wheelView.setChinaModel(chinaModel, province, city);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Reads the wheel again rather than trusting the fields set by events, so the saved value
        // matches the final wheel position even if no change event arrived.
        this.province = wheelView.getCurrentProvince();
        this.city = wheelView.getCurrentCity();

        // An empty city saves only the province, for example "A". Otherwise both are saved, for
        // example "A&B".
        this.selectedDistrict = TextUtils.isEmpty(this.city) ? this.province : this.province + "&" + this.city;

        saveHometown(this.selectedDistrict);
    }

    private void saveHometown(String hometown) {
        UserInfoEditParam param = new UserInfoEditParam();
        param.setHometown(hometown);
        // Subscribes with no callbacks, so the update is started but its result or error is not
        // observed here.
        UserInfoCtrl.updateUserProfile(param).subscribe();
    }
}
