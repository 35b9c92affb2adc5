/*
 * Drives a HonorCardView inside a Robolectric activity against the server that SignedIn.as starts
 * for LINA, then checks both the server's answer and what the view shows. setUp signs in before
 * each test, the test builds the activity and assigns controller, and tearDown winds that
 * controller down before SignedIn.stop. Any test added here must therefore set controller, or
 * tearDown throws a NullPointerException. The flow is: wait for the list to load, enter change
 * mode, edit slot 2 through the replace dialog, then poll the show endpoint and finally the view
 * until the chosen card appears.
 */
package com.galleza.honor;

import static com.quavatro.cyvozo.business.user.SignedIn.LINA;
import static com.quavatro.cyvozo.business.user.SignedIn.find;
import static com.quavatro.cyvozo.business.user.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.SignedIn;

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
 * Through the stand-in server: Lina's honor cards as her user card shows them (two shown, two empty slots,
 * the "not yet won" entry); in the change mode an empty slot gets another of her cards, which the server shows there.
 */
@RunWith(RobolectricTestRunner.class)
public class HonorCardViewTest {
    /**
     * Server returned by SignedIn.as; the test queries its show endpoint directly to see what it
     * stored.
     */
    private Server server;
    private ActivityController<Activity> controller;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.as(LINA);
    }

    @After
    public void tearDown() {
        // Runs the activity through its remaining lifecycle before the sign-in session is stopped.
        controller.pause().stop().destroy();
        SignedIn.stop();
    }

    @Test
    public void anEmptySlotGetsAnotherCard() throws Exception {
        controller = Robolectric.buildActivity(Activity.class).setup();
        HonorCardView cards = new HonorCardView(controller.get());
        cards.setData((int) LINA);
        controller.get().setContentView(cards);
        RecyclerView list = cards.findViewById(R.id.card_list);
        // The cards load asynchronously, so this polls until the adapter exists and holds its
        // rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5); // 2 shown, 2 empty, the footer
        // Lays out the view tree so the list binds its rows before find searches them for text.
        SignedIn.layOut(cards);
        assertTrue(find(cards, "(共点亮3张荣誉卡)") != null);

        cards.findViewById(R.id.card_change_tv).performClick();
        SignedIn.layOut(cards);
        // With the two shown cards at positions 0 and 1, position 2 is the first empty slot, and
        // its edit button opens the replace dialog.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_edit).performClick();
        Dialog replace = ShadowDialog.getLatestDialog();
        View dialogRoot = replace.getWindow().getDecorView();
        // The dialog fills its card list asynchronously, so each poll lays the dialog out again
        // before searching.
        waitFor(() -> {
            SignedIn.layOut(dialogRoot);
            return find(dialogRoot, "Room star") != null;
        });
        // The found text view may not take clicks itself, so the loop climbs to the first
        // clickable ancestor; with none, the cast of a non-View parent would throw.
        View roomStar = find(dialogRoot, "Room star");
        while (!roomStar.isClickable()) roomStar = (View) roomStar.getParent();
        roomStar.performClick();
        replace.findViewById(R.id.replace_confirm).performClick();

        // The change reaches the server asynchronously, so this polls until card 13 is part of the
        // shown cards.
        waitFor(() -> SignedIn.get(server, "/api/generalization_card/display_space/show?request_uid=" + LINA + "&from=1").contains("\"card_id\":13"));
        String shown = SignedIn.get(server, "/api/generalization_card/display_space/show?request_uid=" + LINA + "&from=1");
        // Index 2 ties the stored card to the slot that was edited.
        assertTrue(shown, shown.contains("\"card_id\":13,\"card_name\":\"Room star\"") && shown.contains("\"index\":2"));
        waitFor(() -> { // the view reloads its cards after the server took the change
            SignedIn.layOut(cards);
            return find(cards, "Room star") != null;
        });
    }
}
