package com.quavatro.cyvozo.user.skill.activity;

import static com.quavatro.cyvozo.business.user.SignedIn.LINA;
import static com.quavatro.cyvozo.business.user.SignedIn.find;
import static com.quavatro.cyvozo.business.user.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.SignedIn;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import server.Server;

/**
 * Through the stand-in server: Lina's skill cards (hers and the configured skills she has not filled in);
 * she applies for "Chatting" with a style, a description and a photo from the gallery, and the server holds the
 * card waiting for review.
 */
@RunWith(RobolectricTestRunner.class)
public class SkillCertificationActivityTest {
    private Server server;
    /**
     * Null when a test never reaches that screen; tearDown checks each before destroying it.
     */
    private ActivityController<?> list, edit;

    @Before
    public void setUp() throws Exception {
        // Kept so tests can change and read Lina's profile in server state directly.
        server = SignedIn.as(LINA);
    }

    @After
    public void tearDown() {
        if (edit != null) edit.pause().stop().destroy();
        if (list != null) list.pause().stop().destroy();
        SignedIn.stop();
    }

    @Test
    public void aCardWithoutPhotosIsListed() throws Exception {
        // Changed before the activity is built, so the first load already sees the first card with
        // an empty uploadImage array. The test then checks that the list still shows it.
        server.state.user(LINA).profile.getAsJsonObject("skill_card").getAsJsonArray("cards").get(0).getAsJsonObject()
                .add("uploadImage", new com.google.gson.JsonArray()); // her photos all deleted
        ActivityController<SkillCertificationActivity> cards = Robolectric.buildActivity(SkillCertificationActivity.class).setup();
        list = cards;
        androidx.recyclerview.widget.RecyclerView rows = cards.get().findViewById(R.id.rlSkillCard);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        SignedIn.layOut(cards.get().getWindow().getDecorView());
        assertTrue(find(cards.get().getWindow().getDecorView(), "Singing") != null);
    }

    @Test
    public void applyForACardWithAPhoto() throws Exception {
        ActivityController<SkillCertificationActivity> cards = Robolectric.buildActivity(SkillCertificationActivity.class).setup();
        list = cards;
        View root = cards.get().getWindow().getDecorView();
        androidx.recyclerview.widget.RecyclerView rows = cards.get().findViewById(R.id.rlSkillCard);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        SignedIn.layOut(root);
        assertTrue(find(root, "Singing") != null); // her approved card first
        // Climbs from the text to its first clickable ancestor, the row that takes the tap.
        View chatting = find(root, "Chatting");
        while (!chatting.isClickable()) chatting = (View) chatting.getParent();
        chatting.performClick();
        Intent opened = shadowOf(cards.get()).getNextStartedActivity();
        assertEquals(SkillEditActivity.class.getName(), opened.getComponent().getClassName());

        ActivityController<SkillEditActivity> editor = Robolectric.buildActivity(SkillEditActivity.class, opened).setup();
        edit = editor;
        SkillEditActivity screen = editor.get();
        View form = screen.getWindow().getDecorView();
        androidx.recyclerview.widget.RecyclerView properties = screen.findViewById(R.id.rlSkillProperty);
        // The property rows load asynchronously, so "Style" exists only once the adapter has
        // items.
        waitFor(() -> properties.getAdapter() != null && properties.getAdapter().getItemCount() > 0);
        SignedIn.layOut(form);
        ((View) find(form, "Style").getParent()).performClick();
        SignedIn.tapInDialog("OK"); // the style shown first
        ((EditText) screen.findViewById(R.id.edDesc)).setText("Warm late-night talks");

        SignedIn.pause();
        SignedIn.layOut(form);
        View add = find(form, "Add");
        while (!add.isClickable()) add = (View) add.getParent();
        add.performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted after Add is tapped and before the album option is chosen.
        shadowOf(app).grantPermissions(PermissionHelper.cameraStoragePermissions);
        SignedIn.tapInDialog("Choose from album");
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picture = new File(app.getCacheDir(), "gallery.png");
        // A 400×300 bitmap in one colour is written as a PNG to the app's cache directory. Its
        // file URI becomes the result data of the gallery request.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF90CAF9);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The album counter reads "1/9" once the picked photo has been uploaded.
        waitFor(() -> "1/9".equals(SignedIn.text(screen.findViewById(R.id.tvAlbumNum)))); // uploaded

        screen.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> server.state.user(LINA).profile.toString().contains("Warm late-night talks"));
        // Index 1 is the new card, after her existing one. The card JSON also serves as the
        // message of each failed assertion.
        String card = server.state.user(LINA).profile.getAsJsonObject("skill_card").getAsJsonArray("cards").get(1).toString();
        assertTrue(card, card.contains("\"status\":1") && (card.contains("Lively") || card.contains("Gentle")));
        assertTrue(card, card.contains("/img?c=")); // the uploaded photo
    }
}
