/*
 * Shows a bottom-anchored birthday picker around a DateWheelView. The dialog registers on the
 * default EventBus when it is built and unregisters when it is detached. While registered, each
 * DateWheelView.DateChangeEvent updates the title with the age and the event's ageText and stores
 * the event's dateText. OK posts a BirthChangedEvent with the last stored date and then dismisses;
 * Cancel only dismisses. setBirthday seeds the wheel from a date string through AgeFormatter.
 */
package com.wellara.chorus.ktv.login.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.login.date.AgeFormatter;
import com.wellara.chorus.ktv.login.date.DateWheelView;
import com.wellara.chorus.ktv.login.model.BirthChangedEvent;
import com.wellara.chorus.ktv.view.base.BaseNotFixBatteryActivity;
import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class SelectBirthDialog extends CommonDialog implements View.OnClickListener {
    private UserModel user;
    private DateWheelView dateWheelView;
    private TextView titleTextView;
    private TextView cancelTextView;
    private TextView okTextView;
    private BaseNotFixBatteryActivity activity;
    private String birthday;

    public SelectBirthDialog(Context context, UserModel userModel) {
        super(context, R.style.room_crowd_dialog);
        // The context must be a BaseNotFixBatteryActivity; any other context throws
        // ClassCastException here.
        activity = (BaseNotFixBatteryActivity) context;
        this.user = userModel;
        // A null model is replaced by an empty UserModel, so user is never null after this point.
        if (null == user) {
            user = new UserModel();
        }
        this.setOwnerActivity(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_birth, null);
        setContentView(view);
        // Width is the full screen width and height is 271dp converted to pixels. The setGravity
        // call below replaces the CENTER gravity written here, so the window ends up at the
        // bottom.
        getWindow().getAttributes().width = DensityUtil.getScreenWidth(activity);
        getWindow().getAttributes().height = DensityUtil.dp2px(getContext(), 271.0F);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setGravity(Gravity.BOTTOM);

        this.setCanceledOnTouchOutside(true);

        cancelTextView = (TextView) findViewById(R.id.tv_cancel);
        cancelTextView.setOnClickListener(this);

        titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setOnClickListener(this);

        okTextView = (TextView) findViewById(R.id.tv_ok);
        okTextView.setOnClickListener(this);

        dateWheelView = (DateWheelView) findViewById(R.id.date_wheel);

        EventBus.getDefault().register(this);

    }

    public final void setBirthday(String birth) {
        final Calendar calendar = AgeFormatter.toCalendar(birth);
        // Calendar.MONTH counts from zero, so adding 1 gives the wheel a month from 1 to 12; for
        // example, March arrives as 2 and is passed as 3.
        dateWheelView.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * EventBus calls this on the main thread. For example, age 25 gives a title of "25岁" followed
     * by a space and the event's ageText.
     */
    public void onEventMainThread(DateWheelView.DateChangeEvent event) {
        if (null == event) {
            return;
        }
        int age = event.age;
        String constellation = event.ageText;
        birthday = event.dateText;
        String strAge = String.valueOf(age + "岁");
        titleTextView.setText(strAge + " " + constellation);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_ok:
                // If no DateChangeEvent arrived before OK was pressed, birthday is still null and
                // the posted event carries null.
                BirthChangedEvent dateChangedEvent = new BirthChangedEvent(birthday);
                EventBus.getDefault().post(dateChangedEvent);
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register call in the constructor; without it, EventBus would keep
        // delivering events to this dialog.
        EventBus.getDefault().unregister(this);
    }
}
