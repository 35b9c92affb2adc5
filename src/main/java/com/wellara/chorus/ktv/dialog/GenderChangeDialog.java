/*
 * Bottom dialog where the user picks female (0) or male (1) and saves it to their profile. The
 * constructor seeds the pending gender and both icons from the current user. Tapping an option
 * changes only the pending value and icons, and save sends the pending value through the user-info
 * update API. On success the returned user is stored, a user-info change event is posted and the
 * dialog closes; on failure a toast appears and the dialog stays open. The constructor casts the
 * context to BaseNotFixBatteryActivity, so it must be built from that kind of activity.
 */
package com.wellara.chorus.ktv.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.event.UserInfoChangedEvent;
import com.wellara.chorus.ktv.login.http.UpdateUserInfoApi;
import com.wellara.chorus.ktv.login.model.UserModifyResult;
import com.wellara.chorus.ktv.view.base.BaseNotFixBatteryActivity;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.utils.ToastUtils;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import de.greenrobot.event.EventBus;

// 选择用户性别
public class GenderChangeDialog extends CommonDialog implements View.OnClickListener {

    /**
     * Context cast to the activity type; it serves as the owner and is used for inflating the
     * layout and measuring the screen.
     */
    private BaseNotFixBatteryActivity activity;

    private ImageView femaleImage;
    private ImageView maleImage;
    private View femaleChoice;
    private View maleChoice;
    private TextView cancelView, saveView;

    private UserModel user;
    /**
     * Pending gender: 0 is female and 1 is male. Any other value selects neither option, and save
     * then sends nothing.
     */
    private int gender;


    public GenderChangeDialog(Context context, UserModel user) {
        super(context, R.style.room_crowd_dialog);
        activity = (BaseNotFixBatteryActivity) context;
        this.user = user;
        // Without a user the dialog gets no layout, so the view fields stay null.
        if (this.user == null) {
            return;
        }
        // start from the current gender so saving without a new choice keeps it
        gender = this.user.gender;
        setOwnerActivity(activity);

        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_change_gender, null));

        // The attributes object is changed in place, giving the window the full screen size and
        // bottom gravity.
        getWindow().getAttributes().width = DensityUtil.getScreenWidth(activity);
        getWindow().getAttributes().height = DensityUtil.getScreenHeight(activity);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);

        femaleImage = (ImageView) findViewById(R.id.img_female);
        femaleChoice = findViewById(R.id.choice_femal);
        femaleChoice.setOnClickListener(this);
        maleImage = (ImageView) findViewById(R.id.img_male);
        maleChoice = findViewById(R.id.choice_male);
        maleChoice.setOnClickListener(this);

        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        saveView = (TextView) findViewById(R.id.tv_save);
        saveView.setOnClickListener(this);

        // A stored gender other than 0 or 1 shows both icons off.
        if (this.user.gender == 0) {
            femaleImage.setImageResource(R.drawable.pop_see_female_on);
            maleImage.setImageResource(R.drawable.pop_see_male_off);
        } else if (this.user.gender == 1) {
            femaleImage.setImageResource(R.drawable.pop_see_female_off);
            maleImage.setImageResource(R.drawable.pop_see_male_on);
        } else {
            femaleImage.setImageResource(R.drawable.pop_see_female_off);
            maleImage.setImageResource(R.drawable.pop_see_male_off);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choice_femal:
                // Choosing an option only updates the pending state and icons; nothing is sent
                // until save.
                gender = 0;
                setFemaleSelected(true);
                setMaleSelected(false);
                break;
            case R.id.choice_male:
                gender = 1;
                setMaleSelected(true);
                setFemaleSelected(false);
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            // Save does not compare against the stored gender, so it sends even when nothing
            // changed. The icons are set again to match the value being sent.
            case R.id.tv_save:
                if (gender == 0) {
                    setFemaleSelected(true);
                    setMaleSelected(false);
                    updateGender(String.valueOf(0));
                } else if (1 == gender) {
                    setMaleSelected(true);
                    setFemaleSelected(false);
                    updateGender(String.valueOf(1));
                }
                break;
        }
    }

    /**
     * Sends gender as the only profile field: the string becomes an Integer in the second argument
     * and every other field is null, so "1" goes out as 1.
     */
    private void updateGender(String gender) {
        UpdateUserInfoApi.updateUserInfo(
                new HttpCallback() {
                    @Override
                    public final void onSuccess(HttpResponse httpResponse) {
                        // A null result counts as failure and keeps the dialog open for another
                        // try.
                        UserModifyResult model = (UserModifyResult) ((JsonHttpResponse) httpResponse).getResult();
                        if (model == null) {
                            ToastUtils.show(ResourceUtils.getString(R.string.operation_failure));
                            return;
                        }
                        if (model.getUser() != null) {
                            UserManager.getInstance().updateUser(model.getUser());
                        }
                        // Posted even when no user came back, so listeners refresh anyway.
                        EventBus.getDefault().post(new UserInfoChangedEvent());
                        dismiss();
                    }

                    @Override
                    public final void onFail(int code, String message) {
                        // A code of -1 or an empty message falls back to the generic failure text.
                        if (TextUtils.isEmpty(message) || code == -1) {
                            message = ResourceUtils.getString(R.string.operation_failure);
                        }
                        ToastUtils.show(message);
                    }
                },
                null, Integer.valueOf(gender), null, null, null, null).subscribe();
    }


    /**
     * Swaps only the male icon between its on and off drawables; callers pair it with
     * setFemaleSelected to keep the two exclusive.
     */
    private void setMaleSelected(boolean selected) {
        if (selected) {
            maleImage.setImageResource(R.drawable.pop_see_male_on);
        } else {
            maleImage.setImageResource(R.drawable.pop_see_male_off);
        }
    }

    /**
     * Counterpart of setMaleSelected for the female icon.
     */
    private void setFemaleSelected(boolean selected) {
        if (selected) {
            femaleImage.setImageResource(R.drawable.pop_see_female_on);
        } else {
            femaleImage.setImageResource(R.drawable.pop_see_female_off);
        }
    }


}
