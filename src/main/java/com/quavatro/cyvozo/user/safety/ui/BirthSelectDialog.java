/*
 * Shows a bottom sheet with a date wheel and presets the wheel from a birth date string. The
 * layout is inflated and the wheel looked up in the constructor, so showForBirth can apply the
 * date right after show.
 */
package com.quavatro.cyvozo.user.safety.ui;

import android.content.Context;
import android.view.LayoutInflater;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.account.ui.widget.date.BirthdayHelper;
import com.quavatro.cyvozo.business.user.account.ui.widget.date.DateWheelView;
import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;

import java.util.Calendar;

public class BirthSelectDialog extends CustomBottomSheetDialog {
    private DateWheelView dateWheel;

    public BirthSelectDialog(Context context) {
        super(context, R.style.Room_User_BottomShowDialog);
        setContentView(LayoutInflater.from(context).inflate(getLayoutId(), null));
        bindViews();
    }

    private void bindViews() {
        dateWheel = (DateWheelView) findViewById(R.id.date_wheel);
    }

    private void applyBirthDate(String birthDate) {
        Calendar calendar = BirthdayHelper.parseCalendar(birthDate);
        // A birth date that BirthdayHelper cannot turn into a Calendar leaves the wheel at its
        // current date.
        if (calendar != null && dateWheel != null) {
            // Calendar months are zero-based, so the wheel receives month 1 for January.
            dateWheel.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    public void showForBirth(String birthDate) {
        show();
        applyBirthDate(birthDate);
    }


    private int getLayoutId() {
        return R.layout.dialog_birth_select;
    }
}
