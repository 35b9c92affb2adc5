/*
 * Tests AudioRoomShareView built with the two-argument constructor and a null attribute set, on a
 * bare Robolectric activity. Both tests find share options in the adapter's items by matching each
 * option's current label against a string resource, then call execute. In the first test the user
 * holds role 0 through AudioClubRole. Choosing the notify option opens a sheet, and clicking its
 * room row must show an AudioRoomNoticeDialog. The second test executes the QR-code option twice
 * in a row and checks that only one activity was started. tearDown clears AudioClubRole, which
 * keeps its permission statically.
 */
package com.quavatro.cyvozo.business.audio.share;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.club.AudioClubRole;
import com.quavatro.cyvozo.business.audio.club.model.ClubPermissionModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AudioRoomShareViewTest {

    @After
    public void tearDown() {
        AudioClubRole.clear();
    }

    @Test
    public void aHostUsingAShareViewFromALayoutFileCanSendTheRoomNotice() {
        ClubPermissionModel host = new ClubPermissionModel();
        host.role = 0;
        // The permission is stored from an empty LiveModel, before any view exists, so the view
        // sees role 0 when it builds its options.
        AudioClubRole.updatePermission(new LiveModel(), host);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioRoomShareView view = new AudioRoomShareView(activity, null);
        LiveModel room = new LiveModel();
        room.id = "room1";
        view.setCurrLiveModel(room);

        String notify = activity.getString(R.string.share_notify);
        AudioRoomShareView.IconHorizontalAdapter adapter =
                (AudioRoomShareView.IconHorizontalAdapter) view.shareIconList.getAdapter();
        // Options are found by label, so the match follows the string resources of the running
        // locale.
        for (ShareOption option : adapter.items) {
            if (notify.equals(option.getCurrentLabel())) {
                option.execute();
            }
        }
        // The newest dialog is the sheet that the notify option just opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The room row is found by its tag, which equals the text of the notify-room string
        // resource.
        View roomRow = sheet.getWindow().getDecorView().findViewWithTag(
                activity.getString(R.string.share_sheet_item_notify_room));
        roomRow.performClick();

        // The click must replace the sheet as the newest dialog with a notice dialog that is
        // actually showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AudioRoomNoticeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aQuickSecondTapOnTheQrCodeOpensItOnlyOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioRoomShareView view = new AudioRoomShareView(activity, null);
        LiveModel room = new LiveModel();
        room.id = "room1";
        view.setCurrLiveModel(room);

        String qrCode = activity.getString(R.string.share_qr_code);
        AudioRoomShareView.IconHorizontalAdapter adapter =
                (AudioRoomShareView.IconHorizontalAdapter) view.shareIconList.getAdapter();
        for (ShareOption option : adapter.items) {
            if (qrCode.equals(option.getCurrentLabel())) {
                option.execute();
                // Both calls come with no time passing in between, so they count as one quick
                // double tap.
                option.execute();
            }
        }

        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // getNextStartedActivity removes the entry it returns. A null on the second call means
        // only one start was recorded.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
