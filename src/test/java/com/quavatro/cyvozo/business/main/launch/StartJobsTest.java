/*
 * Drives MainActivity under Robolectric against the server that StandIn.start returns, and checks
 * what the main screen does on launch. Each test logs a user in with StandIn.login, builds the
 * activity, and then waits with StandIn.until for a dialog or a started activity. dialogWith finds
 * dialogs by the text they show, searching every dialog ShadowDialog has recorded. setUp and
 * tearDown reset the static MainView.currentPage, Fresco and the version property the update test
 * sets, so no test inherits state from another.
 */
package com.quavatro.cyvozo.business.main.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.galleza.app.update.AppUpdateManager;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.main.ui.view.MainView;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.start.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import server.Server;

/** What the main screen does first: an outside link's target, the home ad, the lock and real-name prompts, the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Returned by StandIn.start and passed to StandIn.login to pick the user whose session the
     * screen runs with.
     */
    private Server server;
    /**
     * Null until a test builds the activity, which is why tearDown checks it before destroying.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // currentPage is static, so a page left by an earlier test would otherwise carry into this
        // one.
        MainView.currentPage = 0;
        // Test mode must be set before Fresco.initialize, because initializing is what loads the
        // library.
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // A test that fails before building the activity leaves this null.
        if (main != null) main.pause().stop().destroy();
        Fresco.shutDown();
        // Only the update test sets this; clearing it keeps later tests from being offered version
        // 9.9.9.
        System.clearProperty("server.app.version");
        StandIn.stop();
    }

    /**
     * Returns the decor view of a showing dialog that contains the text. If no dialog matches
     * before StandIn.until gives up, it returns null, and the lock test relies on that with
     * assertNull.
     */
    private View dialogWith(String text) throws InterruptedException {
        View[] found = new View[1];
        StandIn.until(() -> {
            // Every dialog is checked on each round, so when several match, the last one in the
            // list wins; dialogs already dismissed are skipped by the isShowing check.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && StandIn.text(dialog.getWindow().getDecorView(), text) != null) found[0] = dialog.getWindow().getDecorView();
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A blive:// link tapped outside the app reaches the main screen as the launcher hands it on, and opens its room. */
    @Test
    public void outsideLinkOpensItsRoom() throws Exception {
        StandIn.login(server, 100001);
        // The link's data carries the room id, 1700002, that the test later expects in the started
        // room.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("blive://?pname=audioroom&audioliveid=1700002")).putExtra("clickurl", "");
        // setClass sends the view intent straight to MainActivity while keeping its action, data
        // and extra.
        main = Robolectric.buildActivity(MainActivity.class, link.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Intent[] room = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so activities started before the
        // room are read and dropped until an AudioRoomActivity intent turns up.
        assertTrue(StandIn.until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(AudioRoomActivity.class.getName())) room[0] = next;
            return room[0] != null;
        }));
        // The room id arrives as a LiveParcelableParam stored under "live_info" inside the
        // "bundle_extra" bundle; 1700002 from the link must become its id.
        LiveParcelableParam live = room[0].getBundleExtra("bundle_extra").getParcelable("live_info");
        assertEquals("1700002", live.id);
    }

    /** Kai (not verified) gets the home ad and the real-name prompt; Mei's parental lock asks the PIN first. */
    @Test
    public void homeAdThenParentalLockOrRealNamePrompt() throws Exception {
        StandIn.login(server, 100002);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull("home ad", dialogWith("Close"));
        assertNotNull("real-name prompt", dialogWith("立即认证"));
        // The first activity is torn down and the shown dialogs are reset, so dialogs from user
        // 100002 cannot satisfy dialogWith in the second run.
        main.pause().stop().destroy();
        ShadowDialog.reset();

        StandIn.login(server, 100003);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        View lock = dialogWith("家长监控模式");
        assertNotNull("parental lock", lock);
        // This waits out StandIn.until's full wait, since the assertion passes only when no
        // matching dialog ever shows.
        assertNull("no real-name prompt while locked", dialogWith("立即认证"));
        ((EditText) lock.findViewById(R.id.passwordEdit)).setText("9999");
        StandIn.tap(lock, "确定");
        assertTrue(StandIn.until(() -> StandIn.text(lock, "密码错误") != null));
        EditText pin = lock.findViewById(R.id.passwordEdit);
        // Four delete key presses, one for each digit of the wrong PIN, before the new PIN is
        // typed.
        for (int i = 0; i < 4; i++) pin.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        pin.setText("1234");
        StandIn.tap(lock, "确定");
        // The real-name prompt shows only after the lock accepts 1234, so the lock gates it.
        assertNotNull("the real-name prompt follows the unlock", dialogWith("立即认证"));
    }

    /** A newer version on the server is offered with its notes; "Update" downloads it and hands it to the installer. */
    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // Set after setUp has started the server, so it affects the server's replies to requests
        // rather than its start.
        System.setProperty("server.app.version", "9.9.9");
        Robolectric.setupContentProvider(OkDownloadProvider.class); // as the phone does for the library's manifest entry
        // Path, block count, free blocks and available blocks: 1,048,576 blocks in all, with
        // 524,288 free and available.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19); // the phone's storage has room for the apk
        AppUpdateManager.INSTANCE.initUpdate(RuntimeEnvironment.getApplication()); // as the app's core component does
        StandIn.login(server, 100001);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        View prompt = dialogWith("Faster rooms and a new gift wall");
        assertNotNull(prompt);
        StandIn.tap(prompt, "Update");
        Intent[] install = new Intent[1];
        // One StandIn.until round may end before the download does, so rounds repeat until an
        // install intent appears or 30 seconds of wall time pass.
        long end = System.currentTimeMillis() + 30_000; // the download runs on the library's own threads, in real time
        while (install[0] == null && System.currentTimeMillis() < end) {
            StandIn.until(() -> {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // The installer is recognised by the apk MIME type alone, whatever component the
                // intent names.
                if (next != null && "application/vnd.android.package-archive".equals(next.getType())) install[0] = next;
                return install[0] != null;
            });
        }
        assertNotNull("the downloaded apk goes to the installer", install[0]);
        // The apk reaches the installer through a content URI, not a file path.
        assertEquals("content", install[0].getData().getScheme());
    }
}
