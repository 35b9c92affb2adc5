/*
 * Lets the signed-in user set a gender in a full-screen dialog with a female choice and a male
 * choice. A tap on a choice is ignored when UserManager already holds that gender; otherwise a
 * confirmation alert asks first. Confirming switches the icons and sends the gender through
 * UserInfoCtrl.updateUserProfile. On success the dialog closes, the cached user is refreshed and
 * event 50103 is posted. On failure a toast shows the error, and one specific error text sets a
 * per-user preference flag. Gender codes are 0 for female and 1 for male throughout.
 */
package com.quavatro.cyvozo.business.user.account.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.user.account.entity.UserModifyResult;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.model.UserInfoEditParam;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

public class EditGenderDialog extends Dialog implements View.OnClickListener {

    /**
     * Toasted every time the dialog is constructed.
     */
    private static final String COMMON_STYLE = "\u6027\u522b\u53ea\u80fd\u4fee\u6539\u4e00\u6b21";

    private Context activity;
    private View maleChoice;
    private View femaleChoice;
    private ImageView maleImage;
    private ImageView femaleImage;
    private GlobalTitleBar titleBar;
    private int gender;
    /**
     * Points at this dialog so that the anonymous HTTP callback can dismiss it.
     */
    private Dialog dialog;

    /**
     * The context must be an CyvoZoBaseActivity, or the cast throws. checkedIndex only sets the
     * initial icons: 0 shows female, anything else shows male.
     */
    public EditGenderDialog(Context context, int checkedIndex) {
        super(context, R.style.IngkeIphoneDialog);
        activity = (CyvoZoBaseActivity) context;
        gender = checkedIndex;
        dialog = this;

        // Runs in the constructor, so the notice appears even if the dialog is never shown.
        ToastUtils.show(COMMON_STYLE);

        setContentView(R.layout.dialog_edit_gender);
        titleBar = (GlobalTitleBar) this.findViewById(R.id.titlebar);
        titleBar.setTitle("\u6027\u522b");
        titleBar.setStyle(0);
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBack() {
                dismiss();
            }
        });

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // make background transparent.
        window.setBackgroundDrawable(new ColorDrawable());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        femaleImage = (ImageView) this.findViewById(R.id.img_female);
        femaleChoice = this.findViewById(R.id.choice_femal);
        femaleChoice.setOnClickListener(this);

        maleImage = (ImageView) this.findViewById(R.id.img_male);
        maleChoice = this.findViewById(R.id.choice_male);
        maleChoice.setOnClickListener(this);

        //默认选中传过来的原始性别
        showGender(checkedIndex);
    }


    @Override
    public void onClick(View v) {
        // Read fresh on each tap, so the check uses the currently stored gender rather than
        // checkedIndex.
        UserModel userModel;
        switch (v.getId()) {
            // 点击返回按钮
            case com.wellara.chorus.R.id.back:
                this.dismiss();
                break;
            // 点击女性
            case R.id.choice_femal:
                userModel = UserManager.getInstance().getUserModel();
                // With no user model available, the tap does nothing.
                if (userModel == null) {
                    return;
                }
                // Already female: no confirmation is shown and no request is sent.
                if (userModel.gender == 0) {
                    return;
                }
                confirmGender("女生", "0");
                break;
            // 点击男性
            case R.id.choice_male:
                userModel = UserManager.getInstance().getUserModel();
                if (userModel == null) {
                    return;
                }
                // Already male: the tap is ignored the same way.
                if (1 == userModel.gender) {
                    return;
                }
                confirmGender("男生", "1");
                break;
            default:
                break;
        }
    }

    private void confirmGender(String msg, final String value) {
        // The label is inserted directly into the message text. Only a positive button is set, so
        // closing the alert any other way changes nothing.
        new IkAlertDialog.Builder(activity).setTitle(R.string.global_tip).setMessage("你选择了" + msg + "," + "确定后不可修改，确定吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A value other than "0" or "1" matches neither branch and does nothing.
                if ("0".equals(value)) {
                    selectFemale();
                } else if ("1".equals(value)) {
                    selectMale();
                }
            }
        }).show();
    }

    private void selectFemale() {
        // The icons switch at once, before the server answers, and onFail leaves them as set.
        setFemaleSelected(true);
        this.setMaleSelected(false);
        updateGender("0");
    }

    private void selectMale() {
        setMaleSelected(true);
        setFemaleSelected(false);
        updateGender("1");
    }

    private void updateGender(String value) {
        UserInfoEditParam param = new UserInfoEditParam();
        // Callers pass only "0" or "1", so parseInt receives a valid number here.
        int genderVal = Integer.parseInt(value);
        param.setGender(genderVal);
        UserInfoCtrl.updateUserProfile(new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                // The response is assumed to be a ModelHttpResponse carrying a UserModifyResult. The
                // cast is unchecked.
                handleResult((ModelHttpResponse<UserModifyResult>) response);
            }

            public void handleResult(ModelHttpResponse<UserModifyResult> response) {
                // Closes the gender dialog on any successful response, including one whose data is
                // null and leads to the failure toast.
                dialog.dismiss();
                UserModifyResult userModifyResult = response.getData();
                if (userModifyResult == null) {
                    ToastUtils.show(ContextUtils.getString(R.string.operation_failure));
                    return;
                }
                // The cached user is replaced only when the server returned one. Event 50103 is
                // posted whenever data is present.
                if (userModifyResult.getUser() != null)
                    UserManager.getInstance().updateUser(userModifyResult.getUser());

                EventManager.getInstance().post(50103, 0, 0, null);
            }

            @Override
            public void onFail(int errCode, String err) {
                // An empty error falls back to the generic failure text, so the toast always has
                // content.
                if (StringUtils.isEmpty(err)) {
                    err = ContextUtils.getString(R.string.operation_failure);
                }
                //检测是否性别修改次数超过限制，如果超过，记录下
                if ("性别修改次数超过限制".equals(err)) {
                    // The key is the uid followed by a fixed suffix; for example, uid 123 gives
                    // the key "123update_gender". commitEdits then writes the flag out.
                    PreferenceCache.getInstance().putBoolean(UserManager.getInstance().getUid() + "update_gender", true);
                    PreferenceCache.getInstance().commitEdits();
                }
                ToastUtils.show(err);
            }
        }, param).subscribe();
    }

    private void showGender(int gender) {
        // Any value other than 0, including unknown codes, shows male as selected.
        if (gender == 0) {
            //0 女  1 男
            femaleImage.setImageResource(R.drawable.pop_see_female_on);
            maleImage.setImageResource(R.drawable.pop_see_male_off);
        } else {
            femaleImage.setImageResource(R.drawable.pop_see_female_off);
            maleImage.setImageResource(R.drawable.pop_see_male_on);
        }
    }

    /**
     * Each setter updates only its own icon. Callers pair the two setters so that one side shows
     * on and the other off.
     */
    private void setMaleSelected(boolean isSelected) {
        if (isSelected) {
            maleImage.setImageResource(R.drawable.pop_see_male_on);
        } else {
            maleImage.setImageResource(R.drawable.pop_see_male_off);
        }
    }

    private void setFemaleSelected(boolean isSelected) {
        if (isSelected) {
            femaleImage.setImageResource(R.drawable.pop_see_female_on);
        } else {
            femaleImage.setImageResource(R.drawable.pop_see_female_off);
        }
    }

}
