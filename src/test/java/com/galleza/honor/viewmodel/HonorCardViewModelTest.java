package com.galleza.honor.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galleza.honor.model.HonorCardModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * On the user's own profile the shown cards come back sorted by their slot index, the empty slots
 * of the first four get placeholder cards, and a footer card ends the list.
 */
@RunWith(RobolectricTestRunner.class)
public class HonorCardViewModelTest {
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        HonorCardViewModel.Factory.clearInstance();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void ownCardsAreSortedAndEmptySlotsGetPlaceholders() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/api/generalization_card/card",
                "{\"dm_error\":0,\"data\":{\"card_data\":[{\"card_id\":5},{\"card_id\":7},{\"card_id\":9}]}}");
        answer("/api/generalization_card/display_space/show",
                "{\"dm_error\":0,\"data\":{\"has_card\":1,\"not_owned_size\":1,\"owned_size\":2,"
                        + "\"card_data\":[{\"index\":2,\"card_id\":7},{\"index\":0,\"card_id\":5}]}}");
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        HonorCardViewModel.Factory.clearInstance(); // a profile shown by an earlier test leaves its cards in the shared one
        HonorCardViewModel viewModel = HonorCardViewModel.Factory.getInstance();
        viewModel.setUserId(UserManager.ins().getUid());
        viewModel.loadShowCardData();
        long end = System.currentTimeMillis() + 10_000;
        while (viewModel.getCardData().getValue() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        CardLiveData data = viewModel.getCardData().getValue();
        assertNotNull(data);
        assertTrue(data.isSelf());
        List<Integer> ids = new ArrayList<>();
        for (HonorCardModel card : data.getResult().getCardData()) {
            ids.add(card.getCardId());
        }
        // 5 at slot 0, a placeholder (card id -1) at slot 1, 7 at slot 2, a placeholder at slot 3, the footer (-2)
        assertEquals("[5, -1, 7, -1, -2]", ids.toString());
        assertEquals(3, viewModel.getAllCards().size());
    }

    private void answer(String path, String json) {
        server.createContext(path, exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }
}
