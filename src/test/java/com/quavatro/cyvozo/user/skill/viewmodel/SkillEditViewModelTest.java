/*
 * Checks that SkillEditViewModel builds a card's rows from settings it fetches over HTTP. The
 * settings come from a JDK HttpServer on a free local port, and setUp points UrlHostResolver's
 * host property at it. Each test calls loadCardSettings, then polls the view model's card items on
 * the main looper until a value arrives. Rx hooks and schedulers are reset before and after each
 * test, so a scheduler set by another test in the same JVM cannot carry over.
 */
package com.quavatro.cyvozo.user.skill.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.quavatro.cyvozo.common.plugin.model.CardInfo;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.user.skill.model.entity.SkillPropertyPair;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Editing a skill card: the card's rows come from the server's skill card settings
 * (api/guild/skill_card_setting). A card the user filled in keeps only the rows the settings know,
 * each with its stored option resolved to the setting's option; a new (placeholder) card gets every
 * setting row, with nothing chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class SkillEditViewModelTest {
    /**
     * The same body is returned for every request to the settings path. Setting 5 has the id the
     * cards use. Item 1 has two options (2 Bronze, 4 Gold) and item 3 has one option (7 Calm).
     */
    private static final String SETTINGS = "{\"dm_error\":0,\"data\":[{\"id\":5,\"demoImage\":\"http://demo/5.jpg\",\"items\":["
            + "{\"itemId\":1,\"itemName\":\"Level\",\"options\":[{\"optionId\":2,\"optionName\":\"Bronze\"},"
            + "{\"optionId\":4,\"optionName\":\"Gold\"}]},"
            + "{\"itemId\":3,\"itemName\":\"Style\",\"options\":[{\"optionId\":7,\"optionName\":\"Calm\"}]}]}]}";
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        resetRx();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/guild/skill_card_setting", exchange -> {
            byte[] body = SETTINGS.getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 body, not the string length.
            // Headers must be sent before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange completes the response, so the client is not left waiting for
            // more body.
            exchange.close();
        });
        server.start();
        // This must run after start, because the port is only known once the server is bound.
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        resetRx();
        // The property is cleared so later tests in this JVM do not resolve to a server that is
        // about to be stopped.
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
    }

    @Test
    public void filledCardKeepsKnownRowsWithTheStoredOptionResolved() throws Exception {
        // The card stores item 1 with only option id 4 and no names, plus item 9, which no setting
        // has. Status 2 makes it the filled case.
        CardInfo card = new Gson().fromJson("{\"id\":5,\"status\":2,\"items\":["
                + "{\"itemId\":1,\"options\":[{\"optionId\":4}]},{\"itemId\":9,\"options\":[{\"optionId\":1}]}]}",
                CardInfo.class);
        SkillEditViewModel vm = new SkillEditViewModel();

        vm.loadCardSettings(card);
        List<SkillPropertyPair> pairs = await(vm);

        // Setting row 3 is missing from the card and card row 9 is unknown to the settings.
        assertEquals(1, pairs.size());
        // getFirst is the card's row and getSecond is the matching setting row. Here, option 4 on
        // the card becomes "Gold" from setting item 1.
        CardInfo.PropertyItem chosen = pairs.get(0).getFirst();
        assertEquals(Integer.valueOf(1), chosen.itemId);
        assertEquals(1, chosen.options.size());
        assertEquals("Gold", chosen.options.get(0).optionName);
        assertEquals("Level", pairs.get(0).getSecond().itemName);
        // The demo image comes from setting 5, the one whose id matches the card.
        assertEquals("http://demo/5.jpg", vm.getDemoImage());
    }

    @Test
    public void newCardGetsEverySettingRowWithNothingChosen() throws Exception {
        // This card has no status, which makes it the new-card case. Its item 1 has no effect on
        // the result: both setting rows come back.
        CardInfo card = new Gson().fromJson("{\"id\":5,\"items\":[{\"itemId\":1}]}", CardInfo.class);
        SkillEditViewModel vm = new SkillEditViewModel();

        vm.loadCardSettings(card);
        List<SkillPropertyPair> pairs = await(vm);

        assertEquals(2, pairs.size());
        assertEquals("Level", pairs.get(0).getFirst().itemName);
        assertEquals("Style", pairs.get(1).getFirst().itemName);
        // The chosen side has null options, not an empty list, while the setting side keeps both
        // options to pick from.
        assertNull(pairs.get(0).getFirst().options);
        assertEquals(2, pairs.get(0).getSecond().options.size());
    }

    /**
     * Polls for up to 10 s. Each round idles the main looper to run posted work, then sleeps 10 ms
     * so the network thread can progress. The assertNotNull fails the test on timeout.
     */
    private static List<SkillPropertyPair> await(SkillEditViewModel vm) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (vm.getCardItems().getValue() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(vm.getCardItems().getValue());
        return vm.getCardItems().getValue();
    }

    /**
     * The order matters: AndroidSchedulers.reset runs last, so it asks the freshly reset plugins
     * for its main scheduler again.
     */
    private static void resetRx() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }
}
