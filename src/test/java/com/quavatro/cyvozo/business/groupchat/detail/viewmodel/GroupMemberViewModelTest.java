/*
 * Tests GroupMemberViewModel against an in-process JDK HttpServer that answers three API paths and
 * records the JSON bodies the model posts. Page 1 holds two members with has_more 1 and page 2
 * holds one member with has_more 0; the test then checks that further loads send nothing. Finally
 * it removes the second member and checks both the list and the removal request.
 * UrlHostResolver.HOST_PROPERTY points the app's requests at the server's port and is cleared
 * afterwards so later tests are not redirected.
 */
package com.quavatro.cyvozo.business.groupchat.detail.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavatro.cyvozo.business.groupchat.bean.MemberInfo;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * The group member page: the own role comes with the group info, members arrive page by page
 * until the server says there are no more, and removing a member asks the server to remove that
 * member (to_id) on behalf of the own user, then takes it off the list.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberViewModelTest {
    private HttpServer server;
    /**
     * Written by the server's handler threads and read by the test thread, hence copy-on-write
     * lists.
     */
    private final List<JsonObject> memberPages = new CopyOnWriteArrayList<>();
    private final List<JsonObject> removals = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears RxJava hooks that earlier tests may have left set.
        RxJavaPlugins.reset();
        // Port 0 lets the system choose a free port; it is read back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Position 2 in this fixed answer becomes the model's permission.
        answer("/api/user/group_chat_info", null,
                "{\"dm_error\":0,\"data\":{\"user_group_setting\":{\"position\":2}}}");
        // A null answer makes the handler build its reply with page(), using the page number in
        // the request.
        answer("/api/user/group_chat_all_members", memberPages, null);
        // The removal answer names member 21, the member the test removes.
        answer("/api/user/group_chat_remove", removals, "{\"dm_error\":0,\"data\":{\"to_id\":21}}");
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        RxJavaPlugins.reset();
    }

    @Test
    public void membersPageUntilNoMoreAndRemovedMemberLeavesTheList() throws Exception {
        GroupMemberViewModel viewModel = new GroupMemberViewModel();
        viewModel.setGroupId(900);
        viewModel.loadFirstPage();
        waitFor(() -> viewModel.getMemberStatus().getValue() != null);

        assertEquals(2, viewModel.getPermission());
        // The 3 comes from manager_count in the member pages, not from the info answer.
        assertEquals(3, viewModel.getAdminCount());
        assertEquals(1, memberPages.get(0).get("page").getAsInt());
        assertEquals(900, memberPages.get(0).get("group_id").getAsInt());
        viewModel.loadNextPage();
        // Page 1 gives two members and page 2 one more, so a list of 3 means both pages arrived.
        waitFor(() -> viewModel.getMembers().size() == 3);
        assertEquals(2, memberPages.get(1).get("page").getAsInt());
        // the second page said no more: no third request
        viewModel.loadNextPage();
        // Neither a further next-page load nor a first-page load may send a request once has_more
        // was 0.
        viewModel.loadFirstPage();
        // A request that should not happen gives nothing to wait on, so a fixed pause gives any
        // stray request time to arrive.
        Thread.sleep(100);
        assertEquals(2, memberPages.size());

        // Index 1 is id 21 (nick b), matching to_id in the removal answer.
        MemberInfo second = viewModel.getMembers().get(1);
        viewModel.removeMember(second);
        waitFor(() -> viewModel.getRemoveStatus().getValue() != null);
        // The remove status text is the failure message, so a failed removal shows its reason.
        assertTrue(viewModel.getRemoveStatus().getValue().toString(), viewModel.getMembers().size() == 2);
        assertFalse(viewModel.getMembers().contains(second));
        assertEquals(21, removals.get(0).get("to_id").getAsInt());
        assertEquals(UserManager.ins().getUserId(), removals.get(0).get("uid").getAsInt());
    }

    private static String page(int page) {
        // Page 1 returns ids 20 and 21 with has_more 1; any other page number returns id 22 with
        // has_more 0, which ends paging.
        return page == 1
                ? "{\"dm_error\":0,\"data\":{\"has_more\":1,\"manager_count\":3,\"members\":["
                        + "{\"id\":20,\"nick\":\"a\",\"position\":1},{\"id\":21,\"nick\":\"b\",\"position\":0}]}}"
                : "{\"dm_error\":0,\"data\":{\"has_more\":0,\"manager_count\":3,\"members\":["
                        + "{\"id\":22,\"nick\":\"c\",\"position\":0}]}}";
    }

    private void answer(String path, List<JsonObject> requests, String json) {
        server.createContext(path, exchange -> {
            // Every request body must be JSON; it is parsed even when not recorded, because page()
            // needs its page field.
            JsonObject body = new JsonParser().parse(read(exchange.getRequestBody())).getAsJsonObject();
            if (requests != null) {
                requests.add(body);
            }
            // For the member path this picks page 1 or page 2 by the requested page.
            byte[] answer = (json != null ? json : page(body.get("page").getAsInt())).getBytes(StandardCharsets.UTF_8);
            // The whole answer is built up front, so its exact length is sent as the content
            // length.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
    }

    /**
     * Polls every 10 ms for up to 10 s, idling the main looper each time so posted LiveData values
     * and main-thread callbacks run; the final assert fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Copies the body in 4 KB chunks until read returns -1 at end of stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
