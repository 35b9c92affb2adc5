/*
 * Second step of the signup flow: it takes gender and session id from the gender screen, lets the
 * user pick a birth date, and passes gender, birth and session id on to the name-and-photo screen.
 * A SelectBirthDialog opens right away in onCreate and again on each tap of the date text. The
 * chosen date comes back as a BirthChangedEvent over EventBus, which rewrites the birth field and
 * the shown text. The screen registers with EventBus in onCreate, unregisters in
 * onDetachedFromWindow, and finishes when a HallEvent arrives.
 */
package com.wellara.chorus.ktv.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.hall.HallEvent;
import com.wellara.chorus.ktv.login.dialog.SelectBirthDialog;
import com.wellara.chorus.ktv.login.model.BirthChangedEvent;
import com.wellara.chorus.ktv.view.base.BaseNotFixBatteryActivity;
import com.wellara.chorus.navigation.ActivityNavigator;
import com.wellara.chorus.track.codegen2.TrackLoginBirth;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.utils.FontManager;
import com.wellara.chorus.track.AutoTrack;

import de.greenrobot.event.EventBus;

/**
 * 生日选择页
 */
public class SetBirthActivity extends BaseNotFixBatteryActivity implements View.OnClickListener {

    private ImageView backButton;

    private TextView birthText;
    private View goButton;
    private int gender;
    /**
     * Default date in year-month-day form. It is shown and handed to each dialog until a
     * BirthChangedEvent replaces it, and requestSetBirth forwards whatever string is held here.
     */
    private String birth = "2000-01-01";
    private String sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_birthday_activity);
        Typeface fontType = FontManager.getInstance().getTypeface(getAssets(), "KometProHeavyItalic.ttf");

        Intent intent = getIntent();
        // Without a launching intent the method returns before any view gets a listener or
        // EventBus registration happens, so no clicks or events are handled by this instance.
        if (intent == null) {
            return;
        }
        // Gender defaults to 0 when the extra is missing; this screen only passes it along.
        gender = intent.getIntExtra("gender", 0);
        sessionId = intent.getStringExtra("session_id");

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        goButton = findViewById(R.id.btn_go);
        goButton.setOnClickListener(this);

        birthText = (TextView) findViewById(R.id.tv_birth);
        birthText.setOnClickListener(this);
        birthText.setTypeface(fontType);


        UserManager userManager = UserManager.getInstance();
        final UserModel user = userManager.getUser();

        // Shows the default date before the user has picked anything.
        updateBirthText();

        // Registered before the dialog is shown so that BirthChangedEvent and HallEvent reach the
        // onEventMainThread handlers below.
        EventBus.getDefault().register(this);

        final SelectBirthDialog selectBirthDialog = new SelectBirthDialog(this, UserManager.getInstance().getUser());
        selectBirthDialog.setBirthday(birth);
        selectBirthDialog.show();

        TrackLoginBirth trackLoginBirth = new TrackLoginBirth();
        AutoTrack.getInstance().track(trackLoginBirth, "login_birth", "basic");
    }

    /**
     * Splits birth on '-' and adds the 年/月/日 suffixes, so "1995-07-20" becomes "1995年07月20日". An
     * empty string, or one that does not split into exactly three parts, leaves the previous text
     * in place.
     */
    private void updateBirthText() {
        if (TextUtils.isEmpty(birth)) {
            return;
        }
        String[] birthdays = birth.split("-");
        if (birthdays == null || birthdays.length != 3) {
            return;
        }

        birthText.setText(birthdays[0] + "年" + birthdays[1] + "月" + birthdays[2] + "日");
    }

    /**
     * EventBus calls this on the main thread, so the view can be updated directly. The new value
     * is also what the next dialog opens with and what requestSetBirth sends.
     */
    public void onEventMainThread(final BirthChangedEvent event) {
        birth = event.birth;
        updateBirthText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_birth:
                // A new dialog is built on each tap and preset with the current value.
                SelectBirthDialog birthDialog = new SelectBirthDialog(this, UserManager.getInstance().getUser());
                birthDialog.setBirthday(birth);
                birthDialog.show();

                break;
            case R.id.btn_go:
                requestSetBirth();

                break;
        }
    }

    /**
     * Only an empty birth blocks navigation; the string is not checked further here. This screen
     * stays open after navigating and is closed later by back or by a HallEvent.
     */
    private void requestSetBirth() {
        if (TextUtils.isEmpty(birth)) {
            return;
        }

        int gender = this.gender;
        String birth = this.birth;
        String sessionid = this.sessionId;
        Intent i = new Intent(this, SetNameAndPhotoActivity.class);
        i.putExtra("gender", gender);
        i.putExtra("birth", birth);
        i.putExtra("session_id", sessionid);
        ActivityNavigator.start(this, i);
    }

    /**
     * Any HallEvent finishes this screen, as it does the other signup steps.
     */
    public void onEventMainThread(HallEvent tHallEvent) {
        finish();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
