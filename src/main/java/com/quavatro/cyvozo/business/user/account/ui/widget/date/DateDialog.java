/*
 * Bottom dialog for choosing a birthday with a DateWheelView and saving it to the user's profile.
 * It registers on the EventBus when created and receives each DateChangedEvent the wheels post.
 * For each event it shows the age and sign and remembers the chosen birth string. Saving happens
 * in dismiss, which both the save and back actions of the title bar reach. A delayed task also
 * saves three minutes after the last change. A save is skipped when nothing was picked or the pick
 * equals the user's current birth.
 */
package com.quavatro.cyvozo.business.user.account.ui.widget.date;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.model.UserInfoEditParam;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.user.safety.AgeVerifier;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

public class DateDialog extends CommonDialog {

    private GlobalTitleBar titleBar;
    private DateWheelView wheelView;
    /**
     * Never null after construction; a blank UserModel replaces a null argument, so later reads of
     * birth do not throw.
     */
    private UserModel user;

    private TextView ageView;
    private TextView constellationView;

    private Context context;

    /**
     * The pending delayed save, or null when none is scheduled.
     */
    private Subscription saveSubscription;

    /**
     * The delayed save runs on the computation scheduler, so SaveBirthdayTask posts through this
     * handler to call saveBirthday on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private String selectedBirth;

    public DateDialog(Context context, UserModel user) {
        super(context, R.style.BottomShowDialog);
        this.context = context;
        this.user = user;
        if (user == null) {
            this.user = new UserModel();
        }
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_user_date);
        // The check avoids registering twice; onDetachedFromWindow undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        this.titleBar.setTitle("我的星座");
        this.titleBar.setStyle(2);
        this.titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {

            @Override
            public void onBack() {
                DateDialog.this.dismiss();
            }
        });
        this.titleBar.setSubTitle("保存");
        this.titleBar.setOnSubTitleClick(new GlobalTitleBar.SubTitleClickListener() {
            @Override
            public void click() {
                DateDialog.this.saveBirthday();
                DateDialog.this.dismiss();
            }
        });
        this.ageView = (TextView) findViewById(R.id.age);
        this.constellationView = (TextView) findViewById(R.id.constellation);
        this.wheelView = (DateWheelView) findViewById(R.id.date_wheel);
        setupWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    protected void setupWindow() {
        super.configure(context);
        WindowManager wm = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();

        Window window = this.getWindow();
        WindowManager.LayoutParams alp = window.getAttributes();
        // The window is sized to the full screen and pinned to the bottom edge.
        alp.height = DensityUtil.getScreenHeight(context);
        alp.width = DensityUtil.getScreenWidth(context);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(alp);

        // With no stored birth, the wheels start at AgeVerifier's default date. If parsing yields
        // null, the wheels keep the date they started with.
        Calendar c = BirthdayHelper.parseCalendar(TextUtils.isEmpty(user.birth) ? AgeVerifier.getInstance().getDefaultBirthDate() : user.birth);
        if (c != null) {
            // Calendar months are zero-based while setDate takes 1-12, hence the +1.
            wheelView.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * EventBus calls this on the main thread for every wheel change.
     */
    public void onEventMainThread(DateWheelView.DateChangedEvent event) {
        if (event == null) {
            return;
        }
        int age = event.getAge();
        String constellation = event.getConstellation();
        this.selectedBirth = event.getBirth();
        if (this.ageView != null) {
            ageView.setText(String.valueOf(age));
        }
        if (this.constellationView != null) {
            constellationView.setText(constellation);
        }

        if (!TextUtils.isEmpty(selectedBirth)) {
            // Restarting the timer makes the auto-save fire three minutes after the last change,
            // not the first.
            cancelAutoSave();
            scheduleAutoSave();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The pending timer is dropped so it cannot save again after this save.
        cancelAutoSave();
        saveBirthday();
    }

    private void saveBirthday() {
        // selectedBirth stays null until the first DateChangedEvent arrives, so opening and
        // closing the dialog without an event sends nothing.
        if (user != null && selectedBirth != null) {

            if (selectedBirth.equals(user.birth)) {
                return;
            }

            UserInfoEditParam userInfoEditParam = new UserInfoEditParam();
            userInfoEditParam.setBirth(selectedBirth);
            UserInfoCtrl.updateUserProfile(userInfoEditParam).subscribe();
        }
    }

    public void scheduleAutoSave() {
        if (saveSubscription == null) {
            // Only one task is kept: a call while one is pending does nothing, which is why the
            // event handler cancels first. 3 * 60 * 1000 ms is three minutes.
            saveSubscription = RxExecutors.Computation.delay(new SaveBirthdayTask(), 3 * 60 * 1000, TimeUnit.MILLISECONDS);
        }
    }

    public void cancelAutoSave() {
        if (saveSubscription != null) {
            saveSubscription.unsubscribe();
            saveSubscription = null;
        }
    }

    private class SaveBirthdayTask implements Runnable {
        @Override
        public void run() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    saveBirthday();
                }
            });
        }
    }
}
