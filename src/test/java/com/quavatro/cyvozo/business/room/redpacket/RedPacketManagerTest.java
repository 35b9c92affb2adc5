/*
 * Feeds server answers, parsed by Gson, into RedPacketManager.handleRedPacket and checks what
 * appears. Passing a FragmentActivity can produce a dialog, found by its fragment tag; passing the
 * application context leads only to toasts. Every call is followed by idling the main looper,
 * because the result is shown through posted work. The dialog tests then read the dialog's view to
 * check its texts and visibility.
 */
package com.quavatro.cyvozo.business.room.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.google.gson.Gson;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketResultModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What RedPacketManager does with the server's answer to opening (grabbing) a red packet. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketManagerTest {

    @Before
    public void setUp() {
        // The app's own start may have left Fresco half set up without native libraries: start it again in test
        // mode. It stays initialized afterwards, as the app's start leaves it.
        Fresco.shutDown();
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    private static RedPacketResultModel result(String json) {
        // Each call uses a fresh Gson instance with default settings to build the model from the
        // JSON.
        return new Gson().fromJson(json, RedPacketResultModel.class);
    }

    private static String lastToast() {
        // Returns null when no toast has been shown in this test; otherwise returns the text of
        // the message view in the toast's layout.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()
                .findViewById(com.quavatro.cyvozo.base.ui.R.id.message)).getText().toString();
    }

    @Test
    public void lostGrabOpensTheFailDialogWithTheSenderAndTheNextPacket() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Code 1007 with is_show_remind true and remind_info set; the message is expected to
        // become the dialog title.
        RedPacketResultModel model = result("{\"code\":1007,\"message\":\"Too late\",\"packet_id\":\"R1\","
                + "\"send_info\":{\"nick\":\"Bob\",\"portrait\":\"\"},\"is_show_remind\":true,"
                + "\"remind_info\":{\"gold\":100,\"portrait\":\"\"}}");

        RedPacketManager.INSTANCE.handleRedPacket(activity, "L1", model);
        // Showing the dialog is posted work, so it can be found only after the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("RodFailRedPacketDialog");
        assertNotNull(dialog);
        View view = dialog.requireView();
        assertEquals("Too late", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Bob", ((TextView) view.findViewById(R.id.sender_name)).getText().toString());
        // The next-packet line is expected to include the gold value of 100 from remind_info.
        assertEquals("房间内第二封100钻石红包即将开启", ((TextView) view.findViewById(R.id.next_title)).getText().toString());
        assertEquals("提醒我", ((TextView) view.findViewById(R.id.next_notice)).getText().toString());
    }

    @Test
    public void answersThatNeedNoDialogOnlyToastTheServerText() {
        Context app = RuntimeEnvironment.getApplication();
        // A grab won without packet info shows nothing.
        RedPacketManager.INSTANCE.handleRedPacket(app, "L1", result("{\"code\":0,\"message\":\"ok\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lastToast());

        // Binding a phone needs a screen: outside one only the server text is shown.
        RedPacketManager.INSTANCE.handleRedPacket(app, "L1", result("{\"code\":1001,\"message\":\"Bind a phone\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bind a phone", lastToast());

        // A code not handled above, here 77, also toasts the server message.
        RedPacketManager.INSTANCE.handleRedPacket(app, "L1", result("{\"code\":77,\"message\":\"Packet expired\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Packet expired", lastToast());
    }

    @Test
    public void openedFollowPacketOffersTheGrabButton() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Code 0 with a packet_info of packet_type 1 and packet_data_state false is expected to
        // produce the OpenFollowRedPacketDialog tag looked up below.
        RedPacketResultModel model = result("{\"code\":0,\"packet_id\":\"R2\",\"packet_info\":{\"live_id\":\"L1\","
                + "\"packet_id\":\"R2\",\"packet_type\":1,\"packet_data_state\":false,\"open_time\":1,\"gold\":100},"
                + "\"send_info\":{\"uid\":7,\"nick\":\"Bob\",\"portrait\":\"\"}}");

        RedPacketManager.INSTANCE.handleRedPacket(activity, "L1", model);
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("OpenFollowRedPacketDialog");
        assertNotNull(dialog);
        View view = dialog.requireView();
        // The packet is open: the grab button shows, with the tip that grabbing follows the sender.
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_rod).getVisibility());
        // The countdown text is hidden while the grab button is shown.
        assertEquals(View.GONE, view.findViewById(R.id.tv_time).getVisibility());
        assertEquals("抢完自动关注发起人", ((TextView) view.findViewById(R.id.tv_rod_tip)).getText().toString());
    }
}
