package com.quavatro.cyvozo.business.user.account.ui;

import static com.quavatro.cyvozo.business.user.SignedIn.LINA;
import static com.quavatro.cyvozo.business.user.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.business.user.SignedIn;
import com.quavatro.cyvozo.business.user.account.ui.widget.date.DateWheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

/**
 * Through the stand-in server: a new nickname typed into the nickname row's dialog and a height chosen in
 * the height row's picker are stored; the rows and the next fetch of the user's info show them. A date set on the
 * birthday dialog's wheel shows its constellation and is stored on "保存"; its row shows it once stored.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditNewActivityTest {
    private Server server;
    private ActivityController<UserInfoEditNewActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.as(LINA);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        SignedIn.stop();
    }

    @Test
    public void nicknameAndHeightAreStoredAndShown() throws Exception {
        controller = Robolectric.buildActivity(UserInfoEditNewActivity.class).setup();
        LinearLayout rows = controller.get().findViewById(R.id.user_info_rows);
        assertEquals("Lina", rowValue(rows, 0));
        assertEquals("女", rowValue(rows, 1)); // gender 0, as her profile shows it

        rows.getChildAt(0).performClick();
        IkAlertDialog dialog = (IkAlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText("  Lina Z ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rowValue(rows, 0).equals("Lina Z")); // trimmed, stored, shown

        SignedIn.pause();
        rows.getChildAt(6).performClick(); // height: a picker of options
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.user_info_option_confirm).performClick(); // the option shown first
        waitFor(() -> !rowValue(rows, 6).isEmpty());

        String info = SignedIn.get(server, "/api/user/info?id=" + LINA + "&uid=" + LINA);
        assertTrue(info, info.contains("\"nick\":\"Lina Z\""));
        assertTrue(info, info.contains("\"high\":\"" + rowValue(rows, 6) + "\""));
    }

    @Test
    public void birthdayIsStored() throws Exception {
        controller = Robolectric.buildActivity(UserInfoEditNewActivity.class).setup();
        LinearLayout rows = controller.get().findViewById(R.id.user_info_rows);
        rows.getChildAt(2).performClick(); // birthday: the dialog with its wheel
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DateWheelView) dialog.findViewById(R.id.date_wheel)).setDate(2000, 2, 3);
        assertEquals("水瓶座", ((TextView) dialog.findViewById(R.id.constellation)).getText().toString());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View save = dialog.findViewById(R.id.sub_title); // 保存, whole in the title bar at its right end
        assertTrue(save.getBottom() <= ((View) save.getParent()).getHeight() && save.getRight() == ((View) save.getParent()).getWidth());
        save.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // it closes at once, before the server has answered
        waitFor(() -> SignedIn.get(server, "/api/user/info?id=" + LINA + "&uid=" + LINA).contains("\"birth\":\"2000-02-03\""));
        waitFor(() -> rowValue(rows, 2).equals("2000-02-03")); // the editor stays open: the row shows the stored date
        android.widget.ImageButton back = controller.get().findViewById(R.id.ik_title_bar_nav);
        assertNotNull("the title bar's back button shows", back.getDrawable());
        back.performClick();
        assertTrue(controller.get().isFinishing()); // and takes the user back
    }

    private static String rowValue(LinearLayout rows, int index) {
        return ((TextView) rows.getChildAt(index).findViewById(R.id.user_info_row_value)).getText().toString();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
