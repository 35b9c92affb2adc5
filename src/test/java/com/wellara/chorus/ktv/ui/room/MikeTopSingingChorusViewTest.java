/*
 * Checks that a chorus card reused for a song with no vice singer clears the second singer left by
 * the previous song. The card is first filled with a duet, so a name or gender icon that the
 * second setData call fails to reset shows up in the assertions. Fresco runs around each test
 * because the card loads portraits through it.
 */
package com.wellara.chorus.ktv.ui.room;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.wellara.chorus.R;
import com.wellara.chorus.ktv.entity.room.KtvMikeEntity;
import com.wellara.chorus.user.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MikeTopSingingChorusViewTest {

    @Before
    public void setUp() {
        // Shutting down first lets initialize start fresh even if an earlier test in the same JVM
        // left Fresco running.
        Fresco.shutDown();
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication()); // the card shows drawee portraits
    }

    @After
    public void tearDown() {
        Fresco.shutDown();
    }

    private static UserModel user(int id, String nick) {
        UserModel user = new UserModel();
        user.id = id;
        user.nick = nick;
        // Each user gets a gender so the duet's second singer has a gender icon for the next song
        // to hide.
        user.gender = 1;
        return user;
    }

    @Test
    public void theNextChorusWithoutPartnerShowsNoSecondSinger() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MikeTopSingingChorusView card = new MikeTopSingingChorusView(activity);
        KtvMikeEntity duet = new KtvMikeEntity();
        duet.name = "Song A";
        duet.main = user(1, "Lina");
        duet.vice = user(2, "Kai");
        card.setData(duet);

        KtvMikeEntity next = new KtvMikeEntity();
        next.name = "Song B";
        next.main = user(3, "Mia"); // nobody joined this chorus
        card.setData(next);

        assertEquals("", ((TextView) card.findViewById(R.id.mike_singer2_name_tv)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.mike_gender_imv2).getVisibility());
    }
}
