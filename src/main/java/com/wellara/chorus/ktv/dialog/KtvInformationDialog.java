/*
 * Bottom card that shows a user's profile inside a KTV room and, depending on mode, offers one
 * action button. The constructor lays out a full-width window 225dp tall and records a
 * profile-visit tracking event. It then fills in the nickname, avatar, hometown, introduction,
 * age, constellation and gender styling from the user. In mode 1 the button posts the song-and-mic
 * events and in mode 2 the kick event; either way the dialog closes first. The report icon opens
 * the report dialog and is hidden on the viewer's own card.
 */
package com.wellara.chorus.ktv.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.chorus.R;
import com.wellara.chorus.dialog.DialogHelper;
import com.wellara.chorus.ktv.event.ChatActionEvent;
import com.wellara.chorus.ktv.event.room.ActionTapEvent;
import com.wellara.chorus.ktv.event.room.KickUserEvent;
import com.wellara.chorus.ktv.login.date.AgeFormatter;
import com.wellara.chorus.track.codegen2.TrackRoomUserProfile;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.utils.FontManager;
import com.wellara.chorus.utils.image.ChorusImageLoader;
import com.wellara.chorus.track.AutoTrack;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import rx.subscriptions.CompositeSubscription;

public class KtvInformationDialog extends CommonDialog implements View.OnClickListener {

    /**
     * 0 shows no action button, 1 shows the song-and-mic action and 2 shows the kick action; any
     * other value behaves like 0.
     */
    public int mode = 0;

    private Context context;
    private TextView nickView, locationView, introduceView;
    private ImageView reportView;
    private TextView sexView, functionView;
    private TextView constellationView;

    private SimpleDraweeView portraitView;
    /**
     * Public so callers can add subscriptions; all of them are unsubscribed when the window
     * detaches.
     */
    public CompositeSubscription subscriptions = new CompositeSubscription();

    private UserModel user;

    public KtvInformationDialog(Context context, UserModel userModel, int mode) {
        super(context, R.style.room_crowd_dialog);
        this.context = context;
        this.user = userModel;
        this.mode = mode;
        setContentView(LayoutInflater.from(this.context).inflate(R.layout.dialog_ktv_information, null));

        getWindow().getAttributes().width = DensityUtil.getScreenWidth(getContext());
        getWindow().getAttributes().height = DensityUtil.dip2px(context, 225f);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        // The font comes from the app assets and is applied only to the label that shows the age.
        Typeface font = FontManager.getInstance().getTypeface(this.getContext().getAssets(), "KometProHeavyItalic.ttf");
        nickView = (TextView) findViewById(R.id.tv_nick);
        reportView = (ImageView) findViewById(R.id.iv_report);
        reportView.setOnClickListener(this);
        sexView = (TextView) findViewById(R.id.tv_sex);
        constellationView = (TextView) findViewById(R.id.tv_constellation);
        locationView = (TextView) findViewById(R.id.tv_location);
        sexView.setTypeface(font);
        introduceView = (TextView) findViewById(R.id.tv_introduce);
        portraitView = (SimpleDraweeView) findViewById(R.id.user_portrait);
        portraitView.setOnClickListener(this);
        functionView = (TextView) findViewById(R.id.tv_function);
        functionView.setOnClickListener(this);


        // Hidden by default; only modes 1 and 2 reveal it.
        functionView.setVisibility(View.GONE);
        if (this.mode == 1) {
            functionView.setText("点歌上麦");
            functionView.setVisibility(View.VISIBLE);
        }
        if (this.mode == 2) {
            functionView.setText("踢出房间");
            functionView.setVisibility(View.VISIBLE);
        }
        // With a null user only the empty layout and the mode button are shown, and no visit is
        // tracked.
        if (user != null) {
            TrackRoomUserProfile profile = new TrackRoomUserProfile();
            profile.card_uid = String.valueOf(user.id);
            // One visit event per card, keyed by the viewed user's id.
            AutoTrack.getInstance().track(profile, "room_user_profile", "visit");
            if (!TextUtils.isEmpty(user.portrait)) {
                ChorusImageLoader.loadImage(user.portrait, portraitView, R.drawable.default_head, 60, 60);
            }
            if (!TextUtils.isEmpty(user.nick)) {
                nickView.setText(user.nick);
            }
            // The report icon is hidden when the card belongs to the current user.
            if (user.id == UserManager.getInstance().getUid()) {
                reportView.setVisibility(View.GONE);
            } else {
                reportView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(user.hometown)) {
                // The hometown is split on single spaces, and the second piece is shown when there
                // are at least two. For example, "A B C" shows B and "A" shows A.
                String[] login_cities = user.hometown.split(" ");
                if (login_cities.length >= 2) {
                    locationView.setText(login_cities[1]);
                } else {
                    locationView.setText(login_cities[0]);
                }
                locationView.setVisibility(View.VISIBLE);
            } else {
                locationView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(user.description)) {
                introduceView.setText(user.description);
            }
            try {
                // Without a birth date, a placeholder phrase goes in the constellation label and
                // 18 in the age label.
                if (TextUtils.isEmpty(user.birth)) {
                    constellationView.setText("大家都很好奇哦");
                    sexView.setText("18");
                } else {
                    // The current year is read before the calendar is moved to the birth date.
                    Calendar cal = new GregorianCalendar();
                    int todayYear = cal.get(Calendar.YEAR);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    cal.setTime(sdf.parse(user.birth));
                    constellationView.setText(AgeFormatter.getConstellation(cal));
                    // Age is the difference in calendar years only, so a birth year 20 years back
                    // shows 20 whether or not the birthday has passed this year.
                    sexView.setText(String.valueOf(todayYear - cal.get(Calendar.YEAR)));
                }
                // Gender 1 gets the male icon and background; every other value gets the female
                // ones.
                Drawable sexDrawable = user.gender == 1 ? context.getResources().getDrawable(R.drawable.soul_music_male) : context.getResources().getDrawable(R.drawable.soul_music_female);
                sexView.setCompoundDrawablesWithIntrinsicBounds(sexDrawable, null, null, null);
                sexView.setBackgroundResource(user.gender == 1 ? R.drawable.label_male_bg : R.drawable.label_female_bg);
            } catch (ParseException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_report:
                // The context is cast to Activity here, so the card must be built from an Activity
                // for reporting to open.
                DialogHelper.showReportDialog((Activity) context, false);
                break;
            // Avatar taps are accepted but do nothing.
            case R.id.user_portrait:
                break;
            case R.id.tv_function:
                if (mode == 2) {
                    //踢出房间
                    dismiss();
                    // The kick event carries the shown user's id.
                    EventBus.getDefault().post(new KickUserEvent(user.id));
                } else if (mode == 1) {
                    // 点歌上麦
                    dismiss();
                    // The song-and-mic action posts two events in order: a tap event, then a chat
                    // action with code 3.
                    EventBus.getDefault().post(new ActionTapEvent());
                    EventBus.getDefault().post(new ChatActionEvent(3));
                }
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels any subscriptions callers added once the card leaves the window.
        super.onDetachedFromWindow();
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }
}
