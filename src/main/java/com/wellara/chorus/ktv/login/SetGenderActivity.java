/*
 * First step of the signup flow: the user taps a female or male choice, and the go button passes
 * the chosen gender (0 female, 1 male) and the session id to the birth-date screen. The choice is
 * held in selectedGender, which starts from the gender extra and is overwritten by each tap.
 * onClick keeps the icon pair and the go button's enabled state in step with it. If the stored
 * user already has a gender other than 3, the icons reflect it and the go button is enabled at
 * once. EventBus registration lasts from onCreate to onDestroy, and a HallEvent finishes the
 * screen.
 */
package com.wellara.chorus.ktv.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.hall.HallEvent;
import com.wellara.chorus.ktv.view.base.BaseNotFixBatteryActivity;
import com.wellara.chorus.navigation.ActivityNavigator;
import com.wellara.chorus.track.codegen2.TrackLoginSex;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.track.AutoTrack;

import de.greenrobot.event.EventBus;

/**
 * 性别选择界面
 */
public class SetGenderActivity extends BaseNotFixBatteryActivity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView maleImage;
    private ImageView femaleImage;

    private View femaleChoice;
    private View maleChoice;

    private View goButton;

    /**
     * Gender from the launching intent, 0 when absent; used only to seed selectedGender.
     */
    private int gender;
    private String sessionId;
    /**
     * Value sent onward: 0 for female, 1 for male once a choice is tapped.
     */
    private int selectedGender;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_gender_activity);

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        gender = intent.getIntExtra("gender", 0);
        sessionId = intent.getStringExtra("session_id");

        // The seed comes from the intent extra, not from user.gender, which only drives the icons
        // below. Proceeding without a tap therefore sends the extra's value.
        this.selectedGender = this.gender;

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        femaleImage = (ImageView) findViewById(R.id.img_female);
        femaleChoice = findViewById(R.id.choice_femal);
        femaleChoice.setOnClickListener(this);

        maleImage = (ImageView) findViewById(R.id.img_male);
        maleChoice = findViewById(R.id.choice_male);
        maleChoice.setOnClickListener(this);

        goButton = findViewById(R.id.btn_go);
        goButton.setOnClickListener(this);
        // Stays disabled until a choice is tapped or the stored user already has a gender.
        goButton.setEnabled(false);

        UserManager userManager = UserManager.getInstance();
        final UserModel user = userManager.getUser();

        // 3 表示未设置性别，0 为女，1 为男
        if (user != null && user.gender != 3) {
            if (user.gender == 0) {
                femaleImage.setImageResource(R.drawable.pop_see_female_on);
                maleImage.setImageResource(R.drawable.pop_see_male_off);
            } else if (user.gender == 1) {
                femaleImage.setImageResource(R.drawable.pop_see_female_off);
                maleImage.setImageResource(R.drawable.pop_see_male_on);
            } else {
                // A stored gender other than 0, 1 or 3 shows both icons off but still enables the
                // go button, so the intent's gender is what gets sent.
                femaleImage.setImageResource(R.drawable.pop_see_female_off);
                maleImage.setImageResource(R.drawable.pop_see_male_off);
            }
            goButton.setEnabled(true);
        }

        TrackLoginSex trackLoginSex = new TrackLoginSex();
        AutoTrack.getInstance().track(trackLoginSex, "login_sex", "basic");

        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.choice_femal:
                // Each choice sets the value, turns its own icon on and the other off, and enables
                // proceeding.
                this.selectedGender = 0;
                setFemaleSelected(true);
                setMaleSelected(false);
                goButton.setEnabled(true);
                break;
            case R.id.choice_male:
                this.selectedGender = 1;
                setMaleSelected(true);
                setFemaleSelected(false);
                goButton.setEnabled(true);
                break;
            case R.id.btn_go:

                // Sends selectedGender rather than the gender field. This screen stays on the back
                // stack after navigating.
                int gender = this.selectedGender;
                String session_id = this.sessionId;
                Intent i = new Intent(this, SetBirthActivity.class);
                i.putExtra("gender", gender);
                i.putExtra("session_id", session_id);
                ActivityNavigator.start(this, i);
                break;
        }
    }

    /**
     * Any HallEvent finishes this screen, as it does the other signup steps.
     */
    public void onEventMainThread(HallEvent tHallEvent) {
        finish();
    }

    /**
     * Swaps the male icon between its on and off drawables. Callers pair it with setFemaleSelected
     * so that only one icon is lit.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call at the end of onCreate.
        EventBus.getDefault().unregister(this);
    }
}
