/*
 * Shows the current user's profile summary and opens the edit, feedback and settings screens.
 * onCreate binds the views and registers on EventBus; onResume redraws the profile from
 * UserManager and asks NetManager.checkUpdate whether an update exists, which shows or hides a red
 * dot, and a UserInfoChangedEvent redraws the profile again. The screen slides in from the left on
 * open and slides back out in finish(), which the view_go control calls.
 */
package com.wellara.chorus.ktv.home;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.chorus.R;
import com.wellara.chorus.ktv.dialog.NickChangeDialog;
import com.wellara.chorus.ktv.event.UserInfoChangedEvent;
import com.wellara.chorus.ktv.home.entity.UpdateEntity;
import com.wellara.chorus.ktv.home.http.NetManager;
import com.wellara.chorus.ktv.login.date.AgeFormatter;
import com.wellara.chorus.ktv.view.base.BaseNotFixBatteryActivity;
import com.wellara.chorus.navigation.ActivityNavigator;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.utils.FontManager;
import com.wellara.chorus.utils.image.ChorusImageLoader;
import com.quavatro.cyvozo.base.utils.android.AppUtils;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 个人中心
 */
public class HomeActivity extends BaseNotFixBatteryActivity implements View.OnClickListener {

    private SimpleDraweeView portraitView;
    private TextView nickView;
    private TextView descView;
    private TextView sexView;
    private TextView constellationView;
    private TextView locationView;
    private View goView;
    private View inputContainer;

    private View editContainer;
    private View feedbackContainer;
    private View setContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Paired with the exit animation set in finish().
        overridePendingTransition(R.anim.slide_left_in, R.anim.empyt_anim);
        // 字体样式
        Typeface typeface = FontManager.getInstance().getTypeface(getAssets(), "KometProHeavyItalic.ttf");


        //init view
        portraitView = (SimpleDraweeView) findViewById(R.id.user_portrait);
        portraitView.setOnClickListener(this);
        nickView = (TextView) findViewById(R.id.tv_nick);
        descView = (TextView) findViewById(R.id.tv_desc);
        sexView = (TextView) findViewById(R.id.tv_sex);
        sexView.setTypeface(typeface);
        constellationView = (TextView) findViewById(R.id.tv_constellation);
        locationView = (TextView) findViewById(R.id.tv_location);
        redDot = findViewById(R.id.view_red);
        // Hidden until the update check says an update exists.
        redDot.setVisibility(View.GONE);
        inputContainer = findViewById(R.id.input_container);
        inputContainer.setOnClickListener(this);

        editContainer = findViewById(R.id.edit_container);
        editContainer.setOnClickListener(this);
        feedbackContainer = findViewById(R.id.feedback_container);
        feedbackContainer.setOnClickListener(this);
        setContainer = findViewById(R.id.set_container);
        setContainer.setOnClickListener(this);
        goView = findViewById(R.id.view_go);
        goView.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshProfile();
        final String versionName = String.valueOf(AppUtils.getVersion(this));
        // Runs on every resume; only a non-null result changes the dot, and a failure leaves it as
        // it was.
        NetManager.checkUpdate(new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse httpResponse) {
                UpdateEntity model = (UpdateEntity) ((JsonHttpResponse) httpResponse).getResult();
                if (model != null) {

                    if (model.update_status) {
                        redDot.setVisibility(View.VISIBLE);
                    } else {
                        redDot.setVisibility(View.GONE);
                    }
                }
            }


            @Override
            public void onFail(int code, String message) {

            }
        }).subscribe();
    }

    private void refreshProfile() {
        UserModel model = UserManager.getInstance().getCurrentUser();
        if (model == null) return;
        // An empty nickname leaves the previous text here, while EditInformationActivity clears
        // the field.
        if (!TextUtils.isEmpty(model.nick))
            nickView.setText(model.nick);
        String portrait = null;
        if (!TextUtils.isEmpty(model.portrait)) portrait = model.portrait;

        ChorusImageLoader.loadImage(portrait, portraitView, R.drawable.default_head, 133, 133);

        // With a description, it is shown and the input prompt hidden; without one, the
        // description goes INVISIBLE, so it keeps its space, and the prompt container appears.
        if (!TextUtils.isEmpty(model.description)) {
            descView.setText(model.description);
            descView.setVisibility(View.VISIBLE);
            inputContainer.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.INVISIBLE);
            inputContainer.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(model.hometown)) {
            // The second word of the hometown is shown: "A B" shows "B", a single word "A" shows
            // "A".
            String[] arr = model.hometown.split(" ");
            if (arr.length >= 2) {
                locationView.setText(arr[1]);
            } else {
                locationView.setText(arr[0]);
            }
            locationView.setVisibility(View.VISIBLE);
        } else {
            locationView.setVisibility(View.GONE);
        }

        try {
            // With no birth date the labels show fixed text and the age badge shows "18".
            if (TextUtils.isEmpty(model.birth)) {
                constellationView.setText("大家都很好奇哦");
                sexView.setText("18");
            } else {
                Calendar now = new GregorianCalendar();
                int year = now.get(Calendar.YEAR);
                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
                GregorianCalendar time = new GregorianCalendar();
                // The birth date must be in yyyy-MM-dd form; a parse failure jumps to the catch,
                // so the labels keep their old text and the gender icon and background below are
                // not set.
                Date date = dateTimeFormat.parse(model.birth);
                time.setTime(date);
                // The age is the current year minus the birth year, ignoring month and day, so
                // before this year's birthday it shows one more than the exact age.
                int age = year - time.get(Calendar.YEAR);
                constellationView.setText(AgeFormatter.format(time));
                sexView.setText(String.valueOf(age));
            }
            // Gender 1 gets the male icon and background; any other value gets the female ones.
            sexView.setCompoundDrawablesWithIntrinsicBounds(model.gender == 1 ? getResources().getDrawable(R.drawable.soul_music_male) : getResources().getDrawable(R.drawable.soul_music_female), null, null, null);
            sexView.setBackgroundResource(model.gender == 1 ? R.drawable.label_male_bg : R.drawable.label_female_bg);
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public void onEventMainThread(UserInfoChangedEvent event) {
        refreshProfile();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_left_out);
    }

    /**
     * Update badge, hidden in onCreate and toggled by the update check in onResume.
     */
    View redDot;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_go:
                finish();
                break;
            case R.id.user_portrait:
                // Tapping the portrait does nothing here.
                break;
            case R.id.input_container:
                // This prompt opens NickChangeDialog in mode 2 with a fresh, empty UserModel
                // instead of the current user.
                new NickChangeDialog(this, new UserModel(), 2).show();
                break;
            case R.id.edit_container:
                //资料编辑
                Intent intent = new Intent(this, EditInformationActivity.class);
                ActivityNavigator.startActivity(this, intent);
                break;
            case R.id.feedback_container:
                //意见反馈
                Intent feedBackIntent = new Intent(this, FeedBackActivity.class);
                ActivityNavigator.startActivity(this, feedBackIntent);
                break;
            case R.id.set_container:
                // 设置
                Intent setIntent = new Intent(this, SetActivity.class);
                ActivityNavigator.startActivity(this, setIntent);
                break;
        }

    }

    /**
     * Pairs with EventBus.getDefault().register(this) in onCreate.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
