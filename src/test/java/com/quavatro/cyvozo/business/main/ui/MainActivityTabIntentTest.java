/*
 * Checks how new intents sent to a running MainActivity move it between tabs, using the static
 * MainView.currentPage and each tab button's selected state. setUp starts a local HTTP server that
 * answers 404 to everything and points the app's host settings at it through system properties,
 * then readies Fresco for the home tab. Each step sends an intent with controller.newIntent and
 * runs the main looper before checking the page, because the switch happens in tasks posted to it.
 * tearDown undoes the properties, the static page and Fresco.
 */
package com.quavatro.cyvozo.business.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.ui.view.MainView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.time.Duration;

/**
 * Intents that reach the running main screen switch its tab: a hall tab intent (push_to_hall 19)
 * by its tab category (unknown categories mean home, none means no change), a home-router or
 * login return (from_home_router / from_login) to home.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTabIntentTest {
    /**
     * Keys of the system properties that point the app at the local server; all of them are
     * cleared in tearDown.
     */
    private static final String[] SERVER_SETTINGS = {"app.domains", "cyvozo.api.host", "wellara.conn.address"};
    private HttpServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the properties are
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A 404 with a length of -1 sends no body, so any request the screen makes gets an
            // immediate empty failure.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String address = "127.0.0.1:" + server.getAddress().getPort();
        for (String key : SERVER_SETTINGS) {
            System.setProperty(key, (key.startsWith("wellara") ? "" : "http://") + address);
        }
        MainView.currentPage = 0;
        // The home tab shows Fresco images; Fresco loads no native libraries under Robolectric in test mode.
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Reset as well as set in setUp, since the field is static and shared across test classes.
        MainView.currentPage = 0;
        Fresco.shutDown();
        for (String key : SERVER_SETTINGS) {
            System.clearProperty(key);
        }
        server.stop(0);
    }

    @Test
    public void homeRouterAndHallTabIntentsSwitchTheRunningMainScreen() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Runs the tasks the screen posted while starting, before any tab is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.main_tab_btn_discover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Discover is page 1, so this is the starting point for the intents that follow.
        assertEquals(1, MainView.currentPage);

        // A hall tab intent without a category changes nothing.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("push_to_hall", 19));
        // Advances the main looper's clock by 250 ms, so tasks due in that window run before the
        // page is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(1, MainView.currentPage);

        // Category "9" is handled as unknown and leads to the home page, 0.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("push_to_hall", 19).putExtra("tab_category", "9"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(0, MainView.currentPage);
        assertTrue(main.findViewById(R.id.main_tab_btn_home).isSelected());

        // The click is not followed by idling, so the idle after the router intent runs both; the
        // screen must still end on home with Discover unselected.
        main.findViewById(R.id.main_tab_btn_discover).performClick();
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("from_home_router", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MainView.currentPage);
        assertFalse(main.findViewById(R.id.main_tab_btn_discover).isSelected());
    }
}
