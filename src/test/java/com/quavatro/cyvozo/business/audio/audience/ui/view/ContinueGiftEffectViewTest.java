/*
 * Seeds the gift resource cache on disk with one resource, id 900 with aid 5, and loads it through
 * ResourceRepository so that gift 900 can be looked up. A ContinueGiftEffectView is then placed on
 * a plain activity, its first layout runs, and a gift from 100003 to 100002 arrives before any
 * seat list exists. The view must end up visible, showing that the flying icons still start for a
 * receiver who sits on no seat. tearDown deletes the cache file so the seeded list does not reach
 * other tests.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.cyvozo.gift.common.CachePaths;
import com.cyvozo.gift.common.FileUtils;
import com.cyvozo.gift.common.GiftMessage;
import com.cyvozo.gift.resource.GiftResourceListModel;
import com.cyvozo.gift.resource.NomGiftResourceModel;
import com.cyvozo.gift.resource.ResourceRepository;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The icons a special gift (resource aid 5) sends flying in an audio room.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinueGiftEffectViewTest {

    @Before
    public void setUp() {
        // Shutting Fresco down first lets initialize run again even if an earlier test in the same
        // process already set it up.
        Fresco.shutDown();
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // the gift list a former session kept: gift 900 is a special gift
        NomGiftResourceModel resource = new NomGiftResourceModel();
        resource.id = 900;
        resource.pic = "res:///900";
        resource.aid = 5;
        GiftResourceListModel list = new GiftResourceListModel();
        list.version = 1;
        list.resources = Collections.singletonList(resource);
        // Written to the path the repository reads, so the fetch below finds gift 900 without a
        // network call.
        FileUtils.writeJson(CachePaths.giftResourcePath, list);
        // Blocking on the first emission makes the resource loaded before the test starts, rather
        // than racing an asynchronous fetch.
        ResourceRepository.getInstance().fetchGiftResource(900).toBlocking().first();
    }

    @After
    public void tearDown() {
        FileUtils.deleteFile(CachePaths.giftResourcePath);
    }

    @Test
    public void aSpecialGiftToSomeoneOnNoSeatStillFlies() {
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        ContinueGiftEffectView effects = new ContinueGiftEffectView(room);
        room.setContentView(effects);
        shadowOf(Looper.getMainLooper()).idle(); // the first layout places the seats and hides the view

        GiftMessage gift = new GiftMessage();
        // id and resId are both 900, matching the seeded resource whose aid of 5 marks it as the
        // special gift.
        gift.type = 1;
        gift.id = 900;
        gift.resId = 900;
        gift.fromUser = user(100003);
        gift.toUser = user(100002); // no seat list has come, so Kai sits on none
        effects.onGiftReceived("", gift);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, effects.getVisibility());
    }

    /**
     * Builds a user with only its id set; every other field keeps its default.
     */
    private static UserModel user(int id) {
        UserModel user = new UserModel();
        user.id = id;
        return user;
    }
}
