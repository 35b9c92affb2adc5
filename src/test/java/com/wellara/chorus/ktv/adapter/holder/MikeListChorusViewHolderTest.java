/*
 * Checks that a chorus row's view holder, bound first to an entry with two singers and then to one
 * with only a main singer, clears the second singer's name and hides the second gender icon. The
 * row is inflated once and bound twice through the same holder, the way a recycled row is reused.
 */
package com.wellara.chorus.ktv.adapter.holder;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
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
public class MikeListChorusViewHolderTest {

    @Before
    public void setUp() {
        // Fresco is shut down before it is initialized so that an earlier test's instance does not
        // clash, and SoLoader is put in test mode first.
        Fresco.shutDown();
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication()); // the row shows drawee portraits
    }

    @After
    public void tearDown() {
        Fresco.shutDown();
    }

    /**
     * Gender is always 1, so the first bind has a gender icon to show for the second singer.
     */
    private static UserModel user(int id, String nick) {
        UserModel user = new UserModel();
        user.id = id;
        user.nick = nick;
        user.gender = 1;
        return user;
    }

    @Test
    public void aReusedRowForAChorusStillWithoutPartnerShowsNoSecondSinger() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // With attachToRoot false, the LinearLayout only supplies layout parameters and the row
        // stays detached.
        View row = LayoutInflater.from(activity).inflate(R.layout.item_mike_list_chorus, new LinearLayout(activity), false);
        MikeListChorusViewHolder holder = new MikeListChorusViewHolder(row);
        KtvMikeEntity duet = new KtvMikeEntity();
        duet.name = "Song A";
        duet.main = user(1, "Lina");
        duet.vice = user(2, "Kai");
        // This first bind fills both singer slots, so if the second bind skipped the vice fields,
        // Kai's values would still be there.
        holder.bindData(duet, 0);

        KtvMikeEntity waiting = new KtvMikeEntity();
        waiting.name = "Song B";
        waiting.main = user(3, "Mia");
        // The vice field of this entry is never assigned, which is the case of a chorus no partner
        // has joined.
        holder.bindData(waiting, 1); // the row is reused for a chorus nobody has joined yet

        // An empty name is required, not the stale "Kai", and the icon must be GONE, not merely
        // INVISIBLE.
        assertEquals("", ((TextView) row.findViewById(R.id.mike_singer2_name_tv)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.mike_gender_imv2).getVisibility());
    }
}
