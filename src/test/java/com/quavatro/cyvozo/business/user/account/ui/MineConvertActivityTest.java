/*
 * Signs in as LINA and opens MineConvertActivity. It exchanges through the screen's buttons,
 * checks the counts shown, and then reads the server's state over HTTP with SignedIn.get.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import static com.quavatro.cyvozo.business.user.SignedIn.LINA;
import static com.quavatro.cyvozo.business.user.SignedIn.text;
import static com.quavatro.cyvozo.business.user.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import server.Server;

/**
 * Through the stand-in server: Lina's lucky points exchanged for hammers (100 a hammer), and ten received
 * roses exchanged for the rose frame, which then is among her head frames.
 */
@RunWith(RobolectricTestRunner.class)
public class MineConvertActivityTest {
    private Server server;
    private ActivityController<MineConvertActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.as(LINA);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        SignedIn.stop();
    }

    @Test
    public void pointsForHammersAndRosesForAFrame() throws Exception {
        controller = Robolectric.buildActivity(MineConvertActivity.class).setup();
        MineConvertActivity screen = controller.get();
        waitFor(() -> text(screen.findViewById(R.id.tvLuckyCount)).equals("250"));
        // At 100 points a hammer, 250 points allow 2 hammers; the remaining 50 are not enough for
        // a third.
        assertEquals("2", text(screen.findViewById(R.id.tvMaxHoeCount)));
        screen.findViewById(R.id.ivCovertHoe).performClick();
        // Exchanging the maximum spends 2 × 100 = 200 points, which leaves 250 − 200 = 50.
        waitFor(() -> text(screen.findViewById(R.id.tvLuckyCount)).equals("50"));
        assertTrue(text(screen.findViewById(R.id.tvLuckyConvertTips)).contains("3")); // 1 hammer before, 2 now

        RecyclerView decorations = screen.findViewById(R.id.decorateConvertRecycle);
        waitFor(() -> decorations.getAdapter() != null && decorations.getAdapter().getItemCount() == 2);
        // Lays out the window so the RecyclerView binds its rows; findViewHolderForAdapterPosition
        // finds only laid-out holders.
        SignedIn.layOut(screen.getWindow().getDecorView());
        SignedIn.pause();
        decorations.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvConvert).performClick(); // the rose frame
        waitFor(() -> SignedIn.get(server, "/api/user/verify/get_user_headframe?uid=" + LINA).contains("Rose frame"));
        // The gift statistic then counts the roses left after the exchange.
        assertTrue(SignedIn.get(server, "/api/gift/user_statistic?other_uid=" + LINA).contains("\"name\":\"Rose\",\"num\":2"));
    }
}
