/*
 * Bottom sheet that lets the user pick a birth date and saves it to their profile. When built with
 * a user, the constructor sizes the window to the full display and seeds the date wheel from the
 * stored birth date. It also registers with the event bus, so each wheel change updates the birth,
 * constellation and age labels and records the chosen date. Saving sends that date only when it
 * differs from the stored one. On success it stores the returned user, broadcasts a user-info
 * change and closes, and registration is undone when the window detaches.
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
import com.wellara.chorus.ktv.login.date.AgeFormatter;
import com.wellara.chorus.ktv.login.date.DateWheelView;
import com.wellara.chorus.ktv.login.http.UpdateUserInfoApi;
import com.wellara.chorus.ktv.login.model.UserModifyResult;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.utils.ToastUtils;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

// 编辑资料日期
public class DateDialog extends CommonDialog implements View.OnClickListener {
    /**
     * Kept for the base configure call and for looking up the window manager.
     */
    private Context context;
    private TextView cancelView, saveView;
    private TextView birthView, constellationView, ageView;
    private DateWheelView dateWheel;
    private UserModel user;
    /**
     * Date text from the latest wheel change event; it stays null until one arrives, and while it
     * is null saving does nothing.
     */
    private String selectedBirth;

    public DateDialog(Context context, UserModel user) {
        super(context, R.style.BottomShowDialog);
        this.context = context;
        this.user = user;
        // With no user the dialog gets no layout, no views and no event bus registration, so every
        // view field stays null.
        if (this.user == null) {
            return;
        }
        this.setContentView(R.layout.dialog_date);

        // Registration lets onEventMainThread receive the wheel's change events; it is undone in
        // onDetachedFromWindow.
        EventBus.getDefault().register(this);

        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        saveView = (TextView) findViewById(R.id.tv_save);
        saveView.setOnClickListener(this);

        birthView = (TextView) findViewById(R.id.birth_tv);
        constellationView = (TextView) findViewById(R.id.constellation_tv);
        ageView = (TextView) findViewById(R.id.age_tv);
        dateWheel = (DateWheelView) findViewById(R.id.date_wheel);

        // Base window setup runs first, and the size and gravity set below are applied after it.
        super.configure(this.context);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        Point size = new Point();
        display.getSize(size);
        // The window takes the full display size in pixels as reported by getSize, and is then
        // pinned to the bottom.
        wl.height = size.y;
        wl.width = size.x;
        window.setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(wl);
        // An empty stored birth falls back to a fixed default date so the wheel still gets a
        // starting day.
        Calendar calendar = AgeFormatter.parseDate(TextUtils.isEmpty(user.birth) ? "1996-1-1" : user.birth);
        // Calendar months count from 0, so January comes back as 0 and is passed to the wheel as
        // 1.
        dateWheel.setDate(calendar.get(Calendar.YEAR),
                (calendar.get(Calendar.MONTH) + 1),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_save:
                // Nothing is sent until the wheel has produced a date.
                if (user == null || selectedBirth == null) {
                    return;
                }
                // An unchanged date skips the request and leaves the dialog open.
                if (!selectedBirth.equals(user.birth)) {
                    UpdateUserInfoApi.updateUserInfo(new HttpCallback() {
                        @Override
                        public final void onSuccess(HttpResponse httpResponse) {
                            // The response is read as a JSON response carrying a UserModifyResult;
                            // a null result counts as failure and keeps the dialog open.
                            UserModifyResult model = (UserModifyResult) ((JsonHttpResponse) httpResponse).getResult();
                            if (model == null) {
                                ToastUtils.show(ResourceUtils.getString(R.string.operation_failure));
                                return;
                            }
                            // The local user is replaced only when the server returns one, but the
                            // change event is posted either way so listeners refresh.
                            if (model.getUser() != null) {
                                UserManager.getInstance().updateUser(model.getUser());
                            }
                            EventBus.getDefault().post(new UserInfoChangedEvent());
                            dismiss();
                        }

                        @Override
                        public final void onFail(int code, String message) {
                            // A code of -1 or an empty message is swapped for the generic failure
                            // text, and the dialog stays open for another try.
                            if (TextUtils.isEmpty(message) || code == -1) {
                                message = ResourceUtils.getString(R.string.operation_failure);
                            }
                            ToastUtils.show(message);
                        }
                    }, null, -1, null, selectedBirth, null, null).subscribe();
                }
                break;
        }
    }

    /**
     * Runs on the main thread for each wheel change. The event's ageText goes into the
     * constellation label, and dateText is both shown and kept as the value to save.
     */
    public void onEventMainThread(DateWheelView.DateChangeEvent event) {
        if (event == null) {
            return;
        }
        int age = event.age;
        String constellation = event.ageText;
        selectedBirth = event.dateText;
        if (constellationView != null) {
            constellationView.setText(constellation);
        }
        if (ageView != null) {
            // The age gets the 岁 suffix, so 25 is shown as 25岁.
            ageView.setText(String.valueOf(age + "岁"));
        }
        birthView.setText(event.dateText);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
